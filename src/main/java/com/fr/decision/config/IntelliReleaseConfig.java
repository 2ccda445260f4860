package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 智能释放
 */
public class IntelliReleaseConfig extends DefaultConfiguration {

    /**
     * Whether the release listens to the memory load at all.
     */
    private Conf<Boolean> memoryAlarmOpen = Holders.simple(false);

    /**
     * Seconds after which a release runs again at a steady load.
     */
    private Conf<Long> releaseSessionInteval = Holders.simple(60L);

    /**
     * The share of template requests that wait in line while the load is high.
     */
    private Conf<Double> waitInLineRate = Holders.simple(0.5);

    private volatile static IntelliReleaseConfig config = null;

    /**
     * Fetched from the config context on first use; later calls return that same instance.
     */
    public static IntelliReleaseConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(IntelliReleaseConfig.class);
        }
        return config;
    }

    /**
     * There are no setters here; this class only reads these values.
     */
    public boolean isMemoryAlarmOpen() {
        return memoryAlarmOpen.get();
    }

    /**
     * In seconds; sixty by default.
     */
    public long getReleaseSessionInteval() {
        return releaseSessionInteval.get();
    }

    /**
     * A share of the requests: the default 0.5 puts half of them in line.
     */
    public double getWaitInLineRate() {
        return waitInLineRate.get();
    }
}
