/*
 * Persists the two API call limits as Conf values, read and written through a shared instance.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 接口调用限制: the seconds between two calls of a limited API and the calls allowed a day.
 */
public class APILimitConfig extends DefaultConfiguration {

    /**
     * Default 60, so two calls of a limited API must be a minute apart.
     */
    private Conf<Long> callInterval = Holders.simple(60L);

    /**
     * Default 20 calls a day.
     */
    private Conf<Long> maxCallCount = Holders.simple(20L);

    private volatile static APILimitConfig config = null;

    public static APILimitConfig getInstance() {
        // Fetched from ConfigContext on the first call and cached in the volatile static after
        // that.
        if (config == null) {
            config = ConfigContext.getConfigInstance(APILimitConfig.class);
        }
        return config;
    }

    public long getCallInterval() {
        return callInterval.get();
    }

    public void setCallInterval(long callInterval) {
        this.callInterval.set(callInterval);
    }

    public long getMaxCallCount() {
        return maxCallCount.get();
    }

    public void setMaxCallCount(long maxCallCount) {
        this.maxCallCount.set(maxCallCount);
    }
}
