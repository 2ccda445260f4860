// Stand-in for the platform's filter: whether a value is accepted.
package com.fr.stable;

/**
 * Stand-in for the platform's filter: whether a value is accepted.
 */
public interface Filter<T> {

    boolean accept(T t);
}
