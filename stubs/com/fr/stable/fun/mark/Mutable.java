// Stand-in for the platform's plug-in marker: an extension point that plug-ins may implement more than once.
package com.fr.stable.fun.mark;

/**
 * Stand-in for the platform's plug-in marker: an extension point that plug-ins may implement
 * more than once.
 */
public interface Mutable {
}
