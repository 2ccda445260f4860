// Stand-in for the platform's record of how consistent a node's settings are with the cluster.
package com.fr.cluster.core.consistence;

/**
 * Stand-in for a consistency report of one part of a node: whether it agrees with the others and
 * what differs.
 */
public class ConsistentMessage {

    private final boolean consistent;

    private final String message;

    public ConsistentMessage(boolean consistent, String message) {
        this.consistent = consistent;
        this.message = message;
    }

    public boolean isConsistent() {
        return consistent;
    }

    public String getMessage() {
        return message;
    }
}
