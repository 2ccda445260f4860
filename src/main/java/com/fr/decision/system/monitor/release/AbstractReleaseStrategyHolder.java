package com.fr.decision.system.monitor.release;

import com.fr.decision.system.monitor.gc.load.LoadLevel;

/**
 * Holds the memory release strategies and gives the one for a load level.
 */
public abstract class AbstractReleaseStrategyHolder {

    /**
     * The default holder answers a null or unmapped level with ReleaseStrategy.EMPTY.
     */
    public abstract ReleaseStrategy getStrategy(LoadLevel level);
}
