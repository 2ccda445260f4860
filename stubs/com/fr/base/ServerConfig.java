// Stand-in for the platform's server settings config: kept in the config store like the others.
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * The server settings: the character set of the pages the server writes.
 */
public class ServerConfig extends DefaultConfiguration {

    private Conf<String> serverCharset = Holders.simple("UTF-8");

    private Conf<String> cookiePath = Holders.simple("/");

    private static volatile ServerConfig config = null;

    public static ServerConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(ServerConfig.class);
        }
        return config;
    }

    public String getCookiePath() {
        return cookiePath.get();
    }

    public String getServerCharset() {
        return serverCharset.get();
    }
}
