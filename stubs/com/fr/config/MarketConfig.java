// Stand-in for the platform's market (cloud centre account) config.
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Stand-in for the platform's market config: the cloud centre account and the SMS switches.
 */
public class MarketConfig extends DefaultConfiguration {

    private Conf<String> bbsUsername = Holders.simple("");

    private Conf<Boolean> smsOpen = Holders.simple(false);

    private Conf<Boolean> smsAppEnable = Holders.simple(false);

    private volatile static MarketConfig config = null;

    public static MarketConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(MarketConfig.class);
        }
        return config;
    }

    public String getBbsUsername() {
        return bbsUsername.get();
    }

    public boolean isSMSOpen() {
        return smsOpen.get();
    }

    public void setSMSOpen(boolean open) {
        this.smsOpen.set(open);
    }

    public boolean isSMSAppEnable() {
        return smsAppEnable.get();
    }
}
