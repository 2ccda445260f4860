// Stand-in for the platform's plug-in marker: an extension point that only one plug-in may fill.
package com.fr.stable.fun.mark;

/**
 * Stand-in for the platform's plug-in marker: an extension point that only one plug-in may fill
 * (the latest one replaces the built-in part).
 */
public interface Immutable {
}
