// Stand-in for the platform's choice of how a cluster picks the node that calculates.
package com.fr.cluster.base;

/**
 * Stand-in for the ways a cluster picks the node that calculates a request.
 */
public enum ClusterNCSelectionStrategy {
    LOAD_BALANCE, ROUND_ROBIN, RANDOM;

    /**
     * The strategy of the name, in any case; an unknown name is refused.
     */
    public static ClusterNCSelectionStrategy parse(String name) {
        for (ClusterNCSelectionStrategy strategy : values()) {
            if (strategy.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                return strategy;
            }
        }
        throw new IllegalArgumentException("no selection strategy " + name);
    }
}
