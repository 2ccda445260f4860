// Stand-in for the platform's value transformer mark: a value that turns itself into a result.
package com.fr.gen;

/**
 * Stand-in for the platform's transformer: gives the value an object stands for.
 */
public interface Transformer<T> {

    T result();
}
