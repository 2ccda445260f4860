// Stand-in for the platform's plug-in task: what is done to which plug-in.
package com.fr.plugin.manage.control;

import com.fr.event.Event;
import com.fr.plugin.context.PluginMarker;

/**
 * Stand-in for a plug-in task: its kind, the plug-in before it (null when there is none) and the
 * plug-in it leads to.
 */
public class PluginTask {

    /**
     * The kinds of task; each is also the event fired with the task's result when it ends
     * (RELOAD, with no result, when the plug-ins are read anew after a restore).
     */
    public enum Kind implements Event<PluginTaskResult> {
        INSTALL, UPDATE, UNINSTALL, ENABLE, FORBID, RELOAD
    }

    private final Kind kind;

    private final PluginMarker fromMarker;

    private final PluginMarker toMarker;

    PluginTask(Kind kind, PluginMarker fromMarker, PluginMarker toMarker) {
        this.kind = kind;
        this.fromMarker = fromMarker;
        this.toMarker = toMarker;
    }

    public static PluginTask installTask(PluginMarker marker) {
        return new PluginTask(Kind.INSTALL, null, marker);
    }

    public static PluginTask updateTask(PluginMarker from, PluginMarker to) {
        return new PluginTask(Kind.UPDATE, from, to);
    }

    public Kind getKind() {
        return kind;
    }

    public PluginMarker getToMarker() {
        return toMarker;
    }
}
