/*
 * Holds an immutable pressure value with the millisecond time it was taken. It is Serializable,
 * and LoadScoreView stores instances in its state hub.
 */
package com.fr.decision.system.monitor.cluster;

import java.io.Serializable;

public class TimedPressure implements Serializable {
    /**
     * A sentinel with score -1 and time -1 that LoadScoreView's validity check always rejects.
     */
    public static final TimedPressure NULL = new TimedPressure(-1, -1);

    private final float score;
    private final long lastModified;

    public static TimedPressure create(float score, long lastModified) {
        return new TimedPressure(score, lastModified);
    }

    private TimedPressure(float score, long lastModified) {
        this.score = score;
        this.lastModified = lastModified;
    }

    public float getScore() {
        return score;
    }

    public long getLastModified() {
        return lastModified;
    }
}
