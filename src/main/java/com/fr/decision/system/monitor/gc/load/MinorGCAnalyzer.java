package com.fr.decision.system.monitor.gc.load;

import com.fr.decision.system.monitor.gc.event.GcEventInfo;

/**
 * Reads a minor garbage collection: the heap it left in use becomes the balance score.
 */
public class MinorGCAnalyzer {

    private MinorGCAnalyzer() {
    }

    public static void estimate(GcEventInfo info) {
        // The release score is left as it was; only major collections set it.
        BalancePromoterScoreAnalyzer.update(BalancePromoterScoreAnalyzer.heapUsedAfter(info.getGcInfo()),
                BalancePromoterScoreAnalyzer.maxHeap());
    }
}
