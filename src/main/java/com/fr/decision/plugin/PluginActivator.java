package com.fr.decision.plugin;

import com.fr.decision.ExtraDecisionClassManager;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.manage.control.PluginTask;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.plugin.store.PluginStoreServer;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Joins the plug-ins to the platform at its start: the plug-in store is started, and the
 * providers that the running plug-ins declare are handed out by
 * {@link ExtraDecisionClassManager} under the simple names of the interfaces they implement
 * (for example "AccessProvider"), anew after every plug-in task and reload.
 */
public class PluginActivator {

    private static final PluginActivator INSTANCE = new PluginActivator();

    private boolean started = false;

    public static PluginActivator getInstance() {
        return INSTANCE;
    }

    private PluginActivator() {
    }

    /**
     * Synchronized together with the started flag, so the store is started and the listeners are
     * attached only once, however often start is called.
     */
    public synchronized void start() throws Exception {
        if (started) {
            return;
        }
        PluginStoreServer.start();
        // Registered once before listening, so the providers are handed out even if no plug-in
        // task ever runs.
        register();
        Listener<PluginTaskResult> listener = new Listener<PluginTaskResult>() {
            @Override
            public void on(Event event, PluginTaskResult result) {
                register();
            }
        };
        // Every kind of plug-in task triggers a full re-registration, whatever its result.
        for (PluginTask.Kind kind : PluginTask.Kind.values()) {
            EventDispatcher.listen(kind, listener);
        }
        started = true;
    }

    /**
     * Hands out the extensions of the plug-ins running now in place of those handed out before.
     */
    private static void register() {
        // Code that also locks the manager never sees it between the clear and the refill.
        synchronized (ExtraDecisionClassManager.getInstance()) {
            ExtraDecisionClassManager.getInstance().clear();
            for (PluginContext context : PluginManager.getContexts()) {
                if (!context.isRunning()) {
                    continue;
                }
                for (Object extension : context.getRuntime().get()) {
                    for (String mark : marks(extension.getClass())) {
                        ExtraDecisionClassManager.getInstance().addExtension(mark, extension);
                    }
                }
                FineLoggerFactory.getLogger().info("plug-in {} {} runs", context.getID(), context.getVersion());
            }
        }
    }

    /**
     * This collects the simple names of every interface the class or its superclasses implement,
     * including the interfaces those extend. For example, a class whose superclass implements A,
     * where A extends B, gets A and B. The linked set drops repeats, so an extension is added once
     * per name.
     */
    private static Set<String> marks(Class<?> type) {
        Set<String> marks = new LinkedHashSet<String>();
        // Object ends the walk. For an interface getSuperclass is null, so the recursion below
        // only follows its super-interfaces.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Class<?> face : current.getInterfaces()) {
                marks.add(face.getSimpleName());
                marks.addAll(marks(face));
            }
        }
        return marks;
    }
}
