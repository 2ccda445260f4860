// Stand-in for the platform's UUID helper; hands on to java.util.UUID.
package com.fr.stable.core;

/**
 * Stand-in for the platform's UUID helper.
 */
public class UUID {

    public static java.util.UUID randomUUID() {
        return java.util.UUID.randomUUID();
    }
}
