// Stand-in for the platform's event listener.
package com.fr.event;

/**
 * Stand-in for the platform's event listener.
 */
public abstract class Listener<T> {

    public abstract void on(Event event, T param);
}
