// Stand-in for the platform's cluster monitor: one check of this node.
package com.fr.cluster.engine.assist.monitor;

/**
 * Stand-in for the platform's monitor: checks this node once per call.
 */
public interface ClusterMonitor {

    void monitorSelf();
}
