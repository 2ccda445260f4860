// Stand-in for the platform's choice of protocol between cluster nodes.
package com.fr.cluster.base;

/**
 * Stand-in for the protocols the nodes of a cluster talk by.
 */
public enum ClusterConnectionProtocol {
    TCP, UDP;

    /**
     * The protocol of the name, in any case; an unknown name is refused.
     */
    public static ClusterConnectionProtocol parse(String name) {
        for (ClusterConnectionProtocol protocol : values()) {
            if (protocol.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                return protocol;
            }
        }
        throw new IllegalArgumentException("no cluster protocol " + name);
    }
}
