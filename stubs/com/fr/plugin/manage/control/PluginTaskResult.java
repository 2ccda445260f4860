// Stand-in for the platform's plug-in task result: success or the error code of a task.
package com.fr.plugin.manage.control;

import com.fr.plugin.error.PluginBaseErrorCode;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the result of a plug-in task: its error code ({@code NONE} on success) and the
 * task it belongs to (null for a task on the whole plugins folder, such as a backup).
 */
public class PluginTaskResult {

    private final PluginBaseErrorCode errorCode;

    private final PluginTask task;

    private PluginTaskResult(PluginBaseErrorCode errorCode, PluginTask task) {
        this.errorCode = errorCode;
        this.task = task;
    }

    public static PluginTaskResult success(PluginTask task) {
        return new PluginTaskResult(PluginBaseErrorCode.NONE, task);
    }

    public static PluginTaskResult fail(PluginBaseErrorCode errorCode, PluginTask task) {
        return new PluginTaskResult(errorCode, task);
    }

    public boolean isSuccess() {
        return errorCode == PluginBaseErrorCode.NONE;
    }

    public PluginBaseErrorCode errorCode() {
        return errorCode;
    }

    public PluginTask getCurrentTask() {
        return task;
    }

    /**
     * The results of the single tasks: one task here, as no plug-in brings dependencies.
     */
    public List<PluginTaskResult> asList() {
        return Collections.singletonList(this);
    }
}
