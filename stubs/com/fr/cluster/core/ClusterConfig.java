// Stand-in for the platform's cluster settings: one node, cluster mode off.
package com.fr.cluster.core;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.web.core.config.ClusterNodeConfig;

/**
 * Stand-in for the cluster settings: this machine is the one node, so it is never a cluster and
 * turning the cluster on is refused. The selection strategy and the protocol are kept in the node
 * settings.
 */
public class ClusterConfig {

    public boolean isCluster() {
        return ClusterBridge.isClusterMode();
    }

    /**
     * Turning the cluster off leaves the one node as it is; turning it on is refused: there are
     * no other machines.
     */
    public void setCluster(boolean cluster) {
        if (cluster) {
            throw new UnsupportedOperationException("this machine is the only node: no cluster can be opened");
        }
    }

    public ClusterNCSelectionStrategy getNCSelectionStrategy() {
        return ClusterNCSelectionStrategy.parse(ClusterNodeConfig.getInstance().getSelectionStrategy());
    }

    public void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy) {
        ClusterNodeConfig.getInstance().setSelectionStrategy(strategy.name());
    }

    public ClusterConnectionProtocol getProtocol() {
        return ClusterConnectionProtocol.parse(ClusterNodeConfig.getInstance().getProtocol());
    }

    public void setProtocol(ClusterConnectionProtocol protocol) {
        ClusterNodeConfig.getInstance().setProtocol(protocol.name());
    }
}
