// Stand-in for the platform's cluster bridge: one node, this machine, never in cluster mode.
package com.fr.cluster;

import com.fr.cluster.core.ClusterConfig;
import com.fr.cluster.core.ClusterView;

/**
 * Stand-in for the platform's cluster bridge: this machine is the one node; cluster mode is off.
 */
public class ClusterBridge {

    private static final ClusterView VIEW = new ClusterView();

    private static final ClusterConfig CONFIG = new ClusterConfig();

    public static boolean isClusterMode() {
        return false;
    }

    public static ClusterView getView() {
        return VIEW;
    }

    public static ClusterConfig getConfig() {
        return CONFIG;
    }
}
