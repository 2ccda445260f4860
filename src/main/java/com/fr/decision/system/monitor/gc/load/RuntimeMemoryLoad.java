/*
 * Converts garbage-collection events into memory load levels through one shared instance. init
 * subscribes a minor-GC listener and a major-GC listener on EventDispatcher and starts
 * BalancePromoterScoreAnalyzer; stop removes both listeners and stops the analyzer, so the two are
 * called as a pair. Minor GCs only update the estimate and log the score, while each major GC
 * publishes a LoadLevel as a LoadEvent.NOTIFICATION event. get maps the analyzer's current score
 * to LOW or HIGH.
 */
package com.fr.decision.system.monitor.gc.load;

import com.fr.decision.system.monitor.gc.event.GcEvent;
import com.fr.decision.system.monitor.gc.event.GcEventInfo;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;

public class RuntimeMemoryLoad {

    private static final int HIGH_LOAD_SCORE_THRESHOLD = 100;

    private static final int ENDANGER_THRESHOLD = 5;

    private static RuntimeMemoryLoad load = new RuntimeMemoryLoad();

    private Listener<GcEventInfo> minorGcListener = new Listener<GcEventInfo>() {
        @Override
        public void on(Event event, GcEventInfo info) {
            MinorGCAnalyzer.estimate(info);
            FineLoggerFactory.getLogger().debug(
                    "load score {} after minorgc",
                    BalancePromoterScoreAnalyzer.get()
            );
        }
    };

    private Listener<GcEventInfo> majorGcListener = new Listener<GcEventInfo>() {

        // This counter lives in the listener object, so a run of TERRIBLE results carries over
        // from one event to the next; any other level resets it.
        private int terribleLoadCount = 0;

        @Override
        public void on(Event event, GcEventInfo info) {
            LoadLevel loadLevel = MajorGCAnalyzer.estimate(info);
            // consecutive TERRIBLE results escalate to ENDANGER
            if (LoadLevel.TERRIBLE == loadLevel) {
                terribleLoadCount++;
                // With a threshold of 5, TERRIBLE results one to four are fired as they are. The
                // fifth fires ENDANGER and resets the count, so the tenth in a row fires ENDANGER
                // again.
                if (terribleLoadCount >= ENDANGER_THRESHOLD) {
                    terribleLoadCount = 0;
                    fire(LoadLevel.ENDANGER);
                } else {
                    fire(loadLevel);
                }
            } else {
                terribleLoadCount = 0;
                fire(loadLevel);
            }

            FineLoggerFactory.getLogger().debug(
                    "load score {} after majorgc",
                    BalancePromoterScoreAnalyzer.get()
            );
        }
    };

    private RuntimeMemoryLoad() {
    }

    public static RuntimeMemoryLoad getInstance() {
        return load;
    }

    private static void fire(LoadLevel loadLevel) {
        EventDispatcher.fire(LoadEvent.NOTIFICATION, loadLevel);
    }

    public void init() {
        EventDispatcher.listen(GcEvent.MINOR_GC, minorGcListener);
        EventDispatcher.listen(GcEvent.MAJOR_GC, majorGcListener);
        BalancePromoterScoreAnalyzer.init();
    }

    public void stop() {
        EventDispatcher.stopListen(minorGcListener);
        EventDispatcher.stopListen(majorGcListener);
        BalancePromoterScoreAnalyzer.stop();
    }

    public LoadLevel get() {
        int score = BalancePromoterScoreAnalyzer.get();
        // A score of 99 gives LOW; 100 and above give HIGH.
        if (score < HIGH_LOAD_SCORE_THRESHOLD) {
            return LoadLevel.LOW;
        }
        return LoadLevel.HIGH;
    }

}
