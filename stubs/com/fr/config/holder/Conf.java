// Stand-in for the platform's configuration value holder: holds one value of a configuration; setting it stores the configuration in the work folder (at the end of the running {@code Configuratio...
package com.fr.config.holder;

import com.fr.config.ConfigContext;

/**
 * Stand-in for the platform's configuration value holder: holds one value of a configuration;
 * setting it stores the configuration in the work folder (at the end of the running
 * {@code Configurations.update}, if any).
 */
public class Conf<T> implements Cloneable {

    private T value;

    private final Class<?> type;

    public Conf(T value, Class<?> type) {
        this.value = value;
        this.type = type;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        ConfigContext.changed();
    }

    /**
     * The class of the value, or of the elements for a collection.
     */
    public Class<?> getType() {
        return type;
    }

    /**
     * Puts a stored value back without storing it again.
     */
    @SuppressWarnings("unchecked")
    public void restore(Object value) {
        this.value = (T) value;
    }

    /**
     * A holder of its own with the same value.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
