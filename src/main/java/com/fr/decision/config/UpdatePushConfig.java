/*
 * Keeps the upgrade settings: an enable switch that defaults to true and a target version string
 * that starts empty. getInstance caches the instance that ConfigContext supplies, and the
 * accessors pass values straight through to the two holders.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 升级操作的相关配置
 *
 */
public class UpdatePushConfig extends DefaultConfiguration {
    /**
     * Lazily filled cache. The holder fields below are per-instance, so they belong to whichever
     * object ConfigContext returned here.
     */
    private static UpdatePushConfig instance;

    public static UpdatePushConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(UpdatePushConfig.class);
        }
        return instance;
    }

    /**
     * 是否开启升级
     */
    private Conf<Boolean> open = Holders.simple(true);

    /**
     * 升级至版本号
     */
    private Conf<String> version = Holders.simple("");


    public boolean isOpen() {
        return open.get();
    }

    public void setOpen(boolean open) {
        this.open.set(open);
    }

    public String getVersion() {
        return version.get();
    }

    public void setVersion(String version) {
        this.version.set(version);
    }
}
