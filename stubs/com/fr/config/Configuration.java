// Stand-in for the platform's configuration type: an object whose {@code Conf} fields are kept in the work folder.
package com.fr.config;

/**
 * Stand-in for the platform's configuration type: an object whose {@code Conf} fields are kept in
 * the work folder.
 */
public interface Configuration {
}
