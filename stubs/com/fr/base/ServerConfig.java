// Stand-in for the platform's server settings (com.fr.base.ServerConfig), kept by the config store stand-in.
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Stand-in for the server settings: the character set of the pages.
 */
public class ServerConfig extends DefaultConfiguration {

    private Conf<String> serverCharset = Holders.simple("UTF-8");

    public static ServerConfig getInstance() {
        return ConfigContext.getConfigInstance(ServerConfig.class);
    }

    public String getServerCharset() {
        return serverCharset.get();
    }

    public void setServerCharset(String serverCharset) {
        this.serverCharset.set(serverCharset);
    }
}
