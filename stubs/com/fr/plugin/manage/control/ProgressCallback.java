// Stand-in for the platform's plug-in progress callback.
package com.fr.plugin.manage.control;

/**
 * Stand-in for a callback told the progress of a plug-in task (0.0 to 1.0) and its result.
 */
public interface ProgressCallback extends PluginTaskCallback {

    void updateProgress(String description, double progress);
}
