package com.fr.decision.system.monitor.gc.load;

/**
 * The memory scores of this node (120 is a full heap): the load score, which is the balance score
 * (the heap in use after the latest collection), and the release score (the heap left in use by the
 * latest major collection).
 */
public class RuntimeMemScoreProvider {

    private RuntimeMemScoreProvider() {
    }

    /**
     * Returns the same value as getBalancePromoterScore: both read the balance score.
     */
    public static int getLoadScore() {
        return BalancePromoterScoreAnalyzer.get();
    }

    public static int getBalancePromoterScore() {
        return BalancePromoterScoreAnalyzer.get();
    }

    /**
     * 0 until the first major collection.
     */
    public static int getReleasePromoterScore() {
        return MajorGCAnalyzer.getReleaseScore();
    }
}
