package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Settings of the platform as a whole.
 */
public class SystemConfig extends DefaultConfiguration {

    /**
     * "success" once the platform was set up (first administrator and database chosen); blank
     * before.
     */
    private Conf<String> serverInitStatus = Holders.simple("");

    private volatile static SystemConfig config = null;

    public static SystemConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(SystemConfig.class);
        }
        return config;
    }

    public String getServerInitStatus() {
        return serverInitStatus.get();
    }

    public void setServerInitStatus(String serverInitStatus) {
        this.serverInitStatus.set(serverInitStatus);
    }
}
