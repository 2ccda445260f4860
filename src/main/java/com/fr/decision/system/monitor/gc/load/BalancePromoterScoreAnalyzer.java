package com.fr.decision.system.monitor.gc.load;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.decision.system.monitor.LoadScoreEvent;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.sun.management.GcInfo;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The balance score of this node: the heap in use after the latest garbage collection, scaled so
 * that a full heap scores 120 (100 is a heap 5/6 full). While started, the score is sampled every
 * five seconds and fired on {@link LoadScoreEvent#BALANCE_UPDATE}.
 */
public class BalancePromoterScoreAnalyzer {

    private static final int FULL_SCORE = 120;

    private static final long SAMPLE_INTERVAL = 5000L;

    /**
     * Volatile because GC notification threads and init write it while the sampler thread and
     * callers read it.
     */
    private static volatile int score = 0;

    private static ScheduledExecutorService sampler;

    private BalancePromoterScoreAnalyzer() {
    }

    public static int get() {
        return score;
    }

    /**
     * The score of a heap use: 120 times the used share of the most the heap may hold.
     */
    public static int scoreOf(long used, long max) {
        // An unknown or zero maximum scores 0 instead of dividing by zero.
        if (max <= 0) {
            return 0;
        }
        // Computed in double so 120 times a large byte count cannot overflow a long. For example,
        // 500 MB used of 600 MB gives 100. Use above the maximum scores above 120.
        return (int) Math.round((double) FULL_SCORE * used / max);
    }

    /**
     * Takes the heap use measured after a collection as the new score.
     */
    public static void update(long used, long max) {
        score = scoreOf(used, max);
    }

    /**
     * The heap in use after the collection: the sum over the heap's memory pools.
     */
    static long heapUsedAfter(GcInfo gcInfo) {
        Map<String, MemoryUsage> after = gcInfo.getMemoryUsageAfterGc();
        long used = 0L;
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            // Non-heap pools, and pools missing from the collection's figures, add nothing.
            MemoryUsage usage = after.get(pool.getName());
            if (pool.getType() == MemoryType.HEAP && usage != null) {
                used += usage.getUsed();
            }
        }
        return used;
    }

    static long maxHeap() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Starts from the heap use of now and samples the score until stopped.
     */
    public static synchronized void init() {
        // Sets the score at once so get is not 0 until the first collection. This runs on every
        // init, even while already sampling.
        update(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed(), maxHeap());
        // A second init starts no second thread.
        if (sampler == null) {
            sampler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("BalancePromoterScoreAnalyzer"));
            // The first firing comes five seconds after init.
            sampler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Caught because an exception escaping a fixed-rate task cancels all its
                        // later runs.
                        EventDispatcher.fire(LoadScoreEvent.BALANCE_UPDATE, get());
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }, SAMPLE_INTERVAL, SAMPLE_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    public static synchronized void stop() {
        if (sampler != null) {
            sampler.shutdownNow();
            // Cleared so a later init can start sampling again.
            sampler = null;
        }
    }
}
