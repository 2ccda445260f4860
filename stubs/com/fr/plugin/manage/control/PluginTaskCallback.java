// Stand-in for the platform's plug-in task callback.
package com.fr.plugin.manage.control;

/**
 * Stand-in for a callback told the result when a plug-in task ends.
 */
public interface PluginTaskCallback {

    void done(PluginTaskResult result);
}
