package com.fr.decision.system.monitor.gc.load;

import com.fr.decision.system.monitor.gc.event.GcEventInfo;

/**
 * Reads a major garbage collection: the heap it could not free is the release score, which is
 * also the new balance score, and its load level is that score's.
 */
public class MajorGCAnalyzer {

    private static volatile int releaseScore = 0;

    private MajorGCAnalyzer() {
    }

    public static LoadLevel estimate(GcEventInfo info) {
        long used = BalancePromoterScoreAnalyzer.heapUsedAfter(info.getGcInfo());
        long max = BalancePromoterScoreAnalyzer.maxHeap();
        // A major collection also moves the balance score.
        BalancePromoterScoreAnalyzer.update(used, max);
        // The same numbers as the balance score, kept apart so that later minor collections change
        // only the balance score.
        releaseScore = BalancePromoterScoreAnalyzer.scoreOf(used, max);
        return LoadLevel.fromScore(releaseScore);
    }

    /**
     * The score of the heap left in use by the latest major collection (0 before the first).
     */
    public static int getReleaseScore() {
        return releaseScore;
    }
}
