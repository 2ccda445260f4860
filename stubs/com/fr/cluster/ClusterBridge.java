// Stand-in for the platform's cluster bridge: one node, this machine, never in cluster mode.
package com.fr.cluster;

import com.fr.cluster.core.ClusterConfig;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.web.core.config.ClusterNodeConfig;

/**
 * Stand-in for the platform's cluster bridge: this machine is the one node; cluster mode is off.
 */
public class ClusterBridge {

    private static final ClusterView VIEW = new ClusterView();

    private static final ClusterConfig CONFIG = new ClusterConfig();

    private static final ClusterLockFactory LOCKS = new ClusterLockFactory();

    public static boolean isClusterMode() {
        return false;
    }

    public static ClusterView getView() {
        return VIEW;
    }

    public static ClusterConfig getConfig() {
        return CONFIG;
    }

    public static ClusterLockFactory getLockFactory() {
        return LOCKS;
    }

    /**
     * Sets the shown name of the node (kept in the node settings).
     */
    public static void setNodeName(String id, String name) {
        ClusterNodeConfig.getInstance().setName(checkNode(id), name);
    }

    public static void setNodeIP(String id, String ip) {
        ClusterNodeConfig.getInstance().setIP(checkNode(id), ip);
    }

    public static void setNodHttpPort(String id, int port) {
        ClusterNodeConfig.getInstance().setHttpPort(checkNode(id), port);
    }

    private static String checkNode(String id) {
        if (VIEW.getNodeById(id) == null) {
            throw new IllegalArgumentException("no cluster node " + id);
        }
        return id;
    }
}
