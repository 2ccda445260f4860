package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * The platform's appearance: the title shown on its pages.
 */
public class AppearanceConfig extends DefaultConfiguration {

    private Conf<String> platformTitle = Holders.simple("Decision Platform");

    private volatile static AppearanceConfig config = null;

    public static AppearanceConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(AppearanceConfig.class);
        }
        return config;
    }

    public String getPlatformTitle() {
        return platformTitle.get();
    }
}
