/*
 * Persists one setting, which target is locked after wrong passwords, read and written through a
 * shared instance fetched lazily from ConfigContext.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 登录锁定: what is locked after wrong passwords, the user ("user") or the address ("ip").
 */
public class LoginLockConfig extends DefaultConfiguration {

    /**
     * Defaults to "user"; the setter stores any string without checking it against "user" or "ip".
     */
    private Conf<String> lockObject = Holders.simple("user");

    private volatile static LoginLockConfig config = null;

    public static LoginLockConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(LoginLockConfig.class);
        }
        return config;
    }

    public String getLockObject() {
        return lockObject.get();
    }

    public void setLockObject(String lockObject) {
        this.lockObject.set(lockObject);
    }
}
