// Stand-in for the platform's base class of objects kept inside a configuration; their own {@code Conf} fields are stored with the configuration that holds them.
package com.fr.config.utils;

/**
 * Stand-in for the platform's base class of objects kept inside a configuration; their own
 * {@code Conf} fields are stored with the configuration that holds them. They can be cloned, as the
 * passports' clone methods expect.
 */
public abstract class UniqueKey implements Cloneable {
}
