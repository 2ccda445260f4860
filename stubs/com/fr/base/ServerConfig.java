// Stand-in for the platform's server config (cookie path).
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.EmailServerConfig;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Stand-in for the platform's server config: the path the login cookies are set on.
 */
public class ServerConfig extends DefaultConfiguration {

    private Conf<String> cookiePath = Holders.simple("/");

    private volatile static ServerConfig config = null;

    public static ServerConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(ServerConfig.class);
        }
        return config;
    }

    public String getCookiePath() {
        return cookiePath.get();
    }

    public void setCookiePath(String cookiePath) {
        this.cookiePath.set(cookiePath);
    }

    /**
     * Whether mail can be sent (the e-mail server config is complete).
     */
    public boolean isEmailConfigValid() {
        return EmailServerConfig.getInstance().isEmailConfigValid();
    }
}
