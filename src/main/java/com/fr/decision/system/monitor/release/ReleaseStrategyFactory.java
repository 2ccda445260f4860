package com.fr.decision.system.monitor.release;

import com.fr.decision.system.monitor.gc.load.LoadLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Chooses the memory release strategy of a load level. Nothing is released at no or low load; the
 * higher the load, the shorter the idle time after which a report session is killed and the fewer
 * the cells a session may hold: medium 30 minutes and no cell limit, high 10 minutes and a million
 * cells, terrible 5 minutes and 200,000 cells, endangered every session and 50,000 cells.
 */
public class ReleaseStrategyFactory {

    private static final long MINUTE = 60 * 1000L;

    private static final AbstractReleaseStrategyHolder DEFAULT_HOLDER = new AbstractReleaseStrategyHolder() {

        // NONE and LOW are never put in the map, so they get EMPTY.
        private final Map<LoadLevel, ReleaseStrategy> strategies = new EnumMap<LoadLevel, ReleaseStrategy>(LoadLevel.class);

        {
            // Integer.MAX_VALUE cells stands for no cell limit.
            strategies.put(LoadLevel.MEDIUM, new SessionReleaseStrategy("mediumLoad", 30 * MINUTE, Integer.MAX_VALUE));
            strategies.put(LoadLevel.HIGH, new SessionReleaseStrategy("highLoad", 10 * MINUTE, 1000000));
            strategies.put(LoadLevel.TERRIBLE, new SessionReleaseStrategy("terribleLoad", 5 * MINUTE, 200000));
            // An idle time of 0 makes every session old enough to kill.
            strategies.put(LoadLevel.ENDANGER, new SessionReleaseStrategy("endangerLoad", 0L, 50000));
        }

        @Override
        public ReleaseStrategy getStrategy(LoadLevel level) {
            // Null and unmapped levels both give EMPTY, never null.
            ReleaseStrategy strategy = level == null ? null : strategies.get(level);
            return strategy == null ? ReleaseStrategy.EMPTY : strategy;
        }
    };

    private ReleaseStrategyFactory() {
    }

    public static ReleaseStrategy chooseStrategy(LoadLevel level) {
        return DEFAULT_HOLDER.getStrategy(level);
    }
}
