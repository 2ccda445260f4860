// Stand-in for the platform's plug-in marker: an extension point whose web parts are merged into the pages.
package com.fr.stable.fun.mark;

/**
 * Stand-in for the platform's plug-in marker: an extension point whose web parts are merged
 * into the pages.
 */
public interface WebCoalition {
}
