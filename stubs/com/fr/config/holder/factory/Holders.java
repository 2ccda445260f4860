// Stand-in for the platform's factory of configuration value holders.
package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.ColConf;

import java.util.Collection;

/**
 * Stand-in for the platform's factory of configuration value holders.
 */
public class Holders {

    public static <T> Conf<T> simple(T value) {
        return new Conf<T>(value, value == null ? Object.class : value.getClass());
    }

    public static <T> Conf<T> obj(T value, Class<T> type) {
        return new Conf<T>(value, type);
    }

    public static <E> ColConf<Collection<E>> collection(Collection<E> value, Class<E> type) {
        return new ColConf<Collection<E>>(value, type);
    }
}
