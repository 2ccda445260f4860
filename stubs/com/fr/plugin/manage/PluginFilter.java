// Stand-in for the platform's plug-in filter: picks plug-ins from the plug-in manager.
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;

/**
 * Stand-in for a filter of plug-ins.
 */
public interface PluginFilter {

    boolean accept(PluginContext context);
}
