/*
 * Keeps two platform settings, a server initialisation status string and a hide-version flag, each
 * in its own Conf holder that the getters read and the setters write. getInstance asks
 * ConfigContext for the instance on its first call and returns the cached object afterwards.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 系统配置: whether the server has been initialised ("success" once the first admin logged in)
 * and whether the version is hidden.
 */
public class SystemConfig extends DefaultConfiguration {

    private Conf<String> serverInitStatus = Holders.simple("");

    private Conf<Boolean> hideVersion = Holders.simple(false);

    /**
     * Filled by the first getInstance call; later calls return it without another lookup.
     */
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

    public boolean isHideVersion() {
        return hideVersion.get();
    }

    public void setHideVersion(boolean hideVersion) {
        this.hideVersion.set(hideVersion);
    }
}
