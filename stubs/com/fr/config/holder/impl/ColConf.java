// Stand-in for the platform's holder of a collection value; {@link #getType()} is the element class.
package com.fr.config.holder.impl;

import com.fr.config.ConfigContext;
import com.fr.config.holder.Conf;

import java.util.Collection;

/**
 * Stand-in for the platform's holder of a collection value; {@link #getType()} is the element class.
 */
public class ColConf<T extends Collection> extends Conf<T> {

    public ColConf(T value, Class<?> elementType) {
        super(value, elementType);
    }

    /**
     * Adds the item to the held collection and stores the configuration.
     */
    @SuppressWarnings("unchecked")
    public void add(Object item) {
        get().add(item);
        ConfigContext.changed();
    }

    /**
     * Removes the item from the held collection; the configuration is stored when it held it.
     */
    public void remove(Object item) {
        if (get().remove(item)) {
            ConfigContext.changed();
        }
    }
}
