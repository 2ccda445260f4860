// Stand-in for the platform's cluster node.
package com.fr.cluster.core;

/**
 * Stand-in for one node of the cluster: its id and name.
 */
public class ClusterNode {

    private final String id;

    private final String name;

    public ClusterNode(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
