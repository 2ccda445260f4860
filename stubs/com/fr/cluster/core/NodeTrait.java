// Stand-in for the platform's traits of a cluster node (start time, addresses, consistency).
package com.fr.cluster.core;

/**
 * Stand-in for one trait of a cluster node: a value read by {@link #get()}.
 */
public interface NodeTrait<T, R> {

    T get();

    /**
     * The kinds of trait a node may have.
     */
    enum Type {
        CONSISTENCE, START_TIME, ADDRESS
    }
}
