// Stand-in for the platform's callback of a plug-in task with the tasks it needs first.
package com.fr.plugin.manage.control;

/**
 * Stand-in for the callback of a plug-in task that may need other tasks first (the plug-ins it
 * depends on). No plug-in here declares dependencies, so the task's own result is the last one and
 * ends the whole run.
 */
public abstract class AbstractDealPreTaskCallback implements ProgressCallback {

    private final PluginTask task;

    public AbstractDealPreTaskCallback(PluginTask task) {
        this.task = task;
    }

    public PluginTask getTask() {
        return task;
    }

    @Override
    public void done(PluginTaskResult result) {
        allDone(result);
    }

    /**
     * Called once every task of the run has ended.
     */
    public abstract void allDone(PluginTaskResult result);
}
