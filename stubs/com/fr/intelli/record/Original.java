// Stand-in for the platform's origin of a focus point.
package com.fr.intelli.record;

/**
 * Stand-in for where a focus point comes from.
 */
public enum Original {
    EMBED
}
