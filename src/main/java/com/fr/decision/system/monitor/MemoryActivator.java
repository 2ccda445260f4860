package com.fr.decision.system.monitor;

import com.fr.decision.system.monitor.cluster.DefaultLoadScoreProvider;
import com.fr.decision.system.monitor.cluster.LoadScoreView;
import com.fr.decision.system.monitor.gc.GcNotificationListener;
import com.fr.decision.system.monitor.gc.event.GcEvent;
import com.fr.decision.system.monitor.gc.event.GcEventInfo;
import com.fr.decision.system.monitor.gc.load.RuntimeMemoryLoad;
import com.fr.decision.system.monitor.gc.log.GcLogWriter;
import com.fr.decision.system.monitor.gc.type.GcTypeFactory;
import com.fr.decision.system.monitor.gc.type.MajorGc;
import com.fr.decision.system.monitor.gc.type.MinorGc;
import com.fr.decision.system.monitor.prewarning.PreWarning;
import com.fr.decision.system.monitor.release.IntellijRelease;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;

import java.io.File;

/**
 * Starts the memory monitoring of this node: the built-in GC types fed by the JVM's GC
 * notifications, the memory load estimate, each collection written to the GC log
 * ({@code logs/gclogs} of the work folder unless the system property LOG_HOME names another logs
 * folder) and to the metrics store, the intelligent release, the pre-warning and the node's load
 * score view.
 */
public class MemoryActivator {

    private static final String LOG_HOME = "LOG_HOME";

    private static final MemoryActivator INSTANCE = new MemoryActivator();

    private final Listener<GcEventInfo> gcRecorder = new Listener<GcEventInfo>() {
        @Override
        public void on(Event event, GcEventInfo info) {
            GcLogWriter.record(info);
        }
    };

    private LoadScoreView loadScoreView;

    public static MemoryActivator getInstance() {
        return INSTANCE;
    }

    /**
     * Starts everything once; a part that fails is logged and the others still start.
     */
    public synchronized void start() {
        // loadScoreView is the started flag: start sets it last and stop clears it last.
        if (loadScoreView != null) {
            return;
        }
        // A LOG_HOME given at start-up is kept; only a missing one is set to the work folder's
        // logs.
        if (System.getProperty(LOG_HOME) == null) {
            System.setProperty(LOG_HOME, new File(WorkContext.getCurrent().getPath(), "logs").getPath());
        }
        // Reset before registering, so a start after stop begins again from the two built-in
        // types.
        GcTypeFactory.reset();
        GcTypeFactory.registerGcType(new MajorGc());
        GcTypeFactory.registerGcType(new MinorGc());
        // the load is estimated before the record is written, so the record carries the new scores
        RuntimeMemoryLoad.getInstance().init();
        // One listener serves both GC events, so stop removes it from both with one call.
        EventDispatcher.listen(GcEvent.MINOR_GC, gcRecorder);
        EventDispatcher.listen(GcEvent.MAJOR_GC, gcRecorder);
        // A failure here is only logged, so the release, the pre-warning and the load score view
        // still start.
        try {
            GcNotificationListener.getInstance().start();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("GC notifications not listened to: " + e.getMessage(), e);
        }
        IntellijRelease.getInstance().startIntellijRelease();
        PreWarning.getInstance().registerPreWarning();
        // Set last, so the node counts as started only after all the other parts ran.
        loadScoreView = new LoadScoreView(new DefaultLoadScoreProvider());
    }

    public synchronized void stop() {
        if (loadScoreView == null) {
            return;
        }
        // Notifications stop first and the recorder is then removed, so no new record is written
        // while the rest stop.
        GcNotificationListener.getInstance().stop();
        EventDispatcher.stopListen(gcRecorder);
        RuntimeMemoryLoad.getInstance().stop();
        IntellijRelease.getInstance().stopIntellijRelease();
        PreWarning.getInstance().stopPreWarning();
        loadScoreView.close();
        // Cleared so a later start runs again.
        loadScoreView = null;
    }

    /**
     * The node's load score view while started, else null.
     */
    public LoadScoreView getLoadScoreView() {
        return loadScoreView;
    }
}
