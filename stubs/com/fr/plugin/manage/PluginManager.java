// Stand-in for the platform's plug-in manager: the plug-ins of the work folder's plugins folder.
package com.fr.plugin.manage;

import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.manage.control.PluginController;
import com.fr.plugin.manage.control.PluginTask;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the platform's plug-in manager: each folder of the work folder's {@code plugins}
 * folder that holds a {@code plugin.xml} is a plug-in, read anew on each call.
 */
public class PluginManager {

    public static List<PluginContext> getContexts() {
        List<PluginContext> contexts = new ArrayList<PluginContext>();
        File[] folders = new File(WorkContext.getCurrent().getPath(), "plugins").listFiles();
        if (folders == null) {
            return contexts;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            if (!new File(folder, "plugin.xml").isFile()) {
                continue;
            }
            try {
                contexts.add(new PluginContext(folder));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("plug-in " + folder.getName() + " cannot be read: " + e.getMessage(), e);
            }
        }
        return contexts;
    }

    /**
     * The plug-ins that the filter accepts.
     */
    public static List<PluginContext> getContexts(PluginFilter filter) {
        List<PluginContext> contexts = new ArrayList<PluginContext>();
        for (PluginContext context : getContexts()) {
            if (filter.accept(context)) {
                contexts.add(context);
            }
        }
        return contexts;
    }

    /**
     * The plug-in with the id, or null when none is installed.
     */
    public static PluginContext getContext(String id) {
        for (PluginContext context : getContexts()) {
            if (context.getID().equals(id)) {
                return context;
            }
        }
        return null;
    }

    private static final PluginController CONTROLLER = new PluginController();

    /**
     * The installed plug-in that the marker names (by its id), or null.
     */
    public static PluginContext getContext(PluginMarker marker) {
        return marker == null ? null : getContext(marker.getPluginID());
    }

    /**
     * The controller that installs, updates, removes, enables and disables plug-ins.
     */
    public static PluginController getController() {
        return CONTROLLER;
    }

    /**
     * Scans the plugins folder again, as after a restore, and fires {@link PluginTask.Kind#RELOAD};
     * the plug-ins that cannot be read are logged.
     */
    public static void reload() {
        FineLoggerFactory.getLogger().info("{} plug-ins found after reload", getContexts().size());
        EventDispatcher.fire(PluginTask.Kind.RELOAD, null);
    }
}
