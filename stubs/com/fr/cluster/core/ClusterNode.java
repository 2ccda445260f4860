// Stand-in for the platform's cluster node: one node, this machine.
package com.fr.cluster.core;

/**
 * Stand-in for a node of the cluster; there is one, this machine.
 */
public class ClusterNode {

    public static final ClusterNode LOCAL = new ClusterNode("local");

    private final String id;

    public ClusterNode(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
