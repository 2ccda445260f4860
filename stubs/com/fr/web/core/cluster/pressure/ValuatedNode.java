// Stand-in for the platform's node pressure value: a cluster node and its pressure.
package com.fr.web.core.cluster.pressure;

/**
 * Stand-in for a cluster node with its pressure (1 is fully loaded).
 */
public class ValuatedNode {

    private final String nodeID;

    private final float value;

    public ValuatedNode(String nodeID, float value) {
        this.nodeID = nodeID;
        this.value = value;
    }

    public String getNodeID() {
        return nodeID;
    }

    public float getValue() {
        return value;
    }
}
