// Stand-in for the platform's holder of a collection value; {@link #getType()} is the element class.
package com.fr.config.holder.impl;

import com.fr.config.holder.Conf;

import java.util.Collection;

/**
 * Stand-in for the platform's holder of a collection value; {@link #getType()} is the element class.
 */
public class ColConf<T extends Collection> extends Conf<T> {

    public ColConf(T value, Class<?> elementType) {
        super(value, elementType);
    }
}
