package com.fr.decision.system.monitor.gc.load;

/**
 * The memory load of this node, from none to endangered, in rising order. A level is read from a
 * load score (120 is a full heap): below 60 low, below 85 medium, below 100 high, else terrible;
 * endangered is reached only by terrible loads in a row.
 */
public enum LoadLevel {
    /**
     * Declaration order is the rising order that compareTo, isHigherThan and isHigh rely on.
     * fromScore never gives NONE or ENDANGER.
     */
    NONE,
    LOW,
    MEDIUM,
    HIGH,
    TERRIBLE,
    ENDANGER;

    private static final int MEDIUM_SCORE = 60;

    private static final int HIGH_SCORE = 85;

    private static final int TERRIBLE_SCORE = 100;

    /**
     * For example, 59 is LOW, 60 is MEDIUM, 84 is MEDIUM, 85 is HIGH and 100 is TERRIBLE. A
     * negative score is LOW.
     */
    public static LoadLevel fromScore(int score) {
        if (score < MEDIUM_SCORE) {
            return LOW;
        }
        if (score < HIGH_SCORE) {
            return MEDIUM;
        }
        if (score < TERRIBLE_SCORE) {
            return HIGH;
        }
        return TERRIBLE;
    }

    public boolean isHigherThan(LoadLevel other) {
        // Every level counts as higher than null.
        return other == null || compareTo(other) > 0;
    }

    /**
     * High or worse.
     */
    public boolean isHigh() {
        return compareTo(HIGH) >= 0;
    }
}
