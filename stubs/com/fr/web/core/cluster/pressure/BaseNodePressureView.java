// Stand-in for the platform's view of the cluster nodes' pressure; one node here, this machine.
package com.fr.web.core.cluster.pressure;

import com.fr.cluster.ClusterBridge;

/**
 * Stand-in for the view of the cluster nodes' pressure, which the request routing reads. The
 * cluster has one node here, this machine, named by {@link #CURRENT_NODE_ID}.
 */
public abstract class BaseNodePressureView {

    protected static final String CURRENT_NODE_ID = ClusterBridge.getView().getCurrent().getId();

    /**
     * The node's pressure, or null when it is not known.
     */
    public abstract ValuatedNode getNodePressure(String nodeID);

    /**
     * Stops the view's work.
     */
    public abstract void close();
}
