// Stand-in for the platform's state store: the alias maker of a stored value.
package com.fr.store;

/**
 * Stand-in for the platform's state store alias maker: gives the aliases (for example the user
 * name) under which a stored value can also be found.
 */
public interface Converter<T> {

    String[] createAlias(T object);
}
