package com.fr.decision.system.monitor.gc.load;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;

/**
 * Settings of the memory load estimate. No part of the program reads a load setting yet, so it
 * holds no value; the intelligent release resource reads and writes it beside
 * {@code IntelliReleaseConfig}.
 */
public class LoadConfig extends DefaultConfiguration {

    private volatile static LoadConfig config = null;

    public static LoadConfig getInstance() {
        // Not synchronized: two threads may both fetch the instance. The volatile field makes
        // whichever result is stored visible to all threads.
        if (config == null) {
            config = ConfigContext.getConfigInstance(LoadConfig.class);
        }
        return config;
    }
}
