// Stand-in for the platform's cluster settings: one node, cluster mode off.
package com.fr.cluster.core;

import com.fr.cluster.ClusterBridge;

/**
 * Stand-in for the cluster settings: this machine is the one node, so it is never a cluster.
 */
public class ClusterConfig {

    public boolean isCluster() {
        return ClusterBridge.isClusterMode();
    }
}
