// Stand-in for the platform's event kind; {@code T} is the type of the value fired with it.
package com.fr.event;

/**
 * Stand-in for the platform's event kind; {@code T} is the type of the value fired with it.
 */
public interface Event<T> {
}
