// Stand-in for the platform's status server settings, kept by the config store stand-in: the
// system ("standalone" for this process's own state store) and the server's address and password.
package com.fr.store;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Stand-in for the status server settings: the system, host, port and password.
 */
public class StateServerConfig extends DefaultConfiguration {

    private Conf<String> type = Holders.simple("standalone");

    private Conf<String> host = Holders.simple("");

    private Conf<Integer> port = Holders.simple(0);

    private Conf<String> password = Holders.simple("");

    public static StateServerConfig getInstance() {
        return ConfigContext.getConfigInstance(StateServerConfig.class);
    }

    public String getType() {
        return type.get();
    }

    public void setType(String type) {
        this.type.set(type);
    }

    public String getHost() {
        return host.get();
    }

    public void setHost(String host) {
        this.host.set(host);
    }

    public int getPort() {
        return port.get();
    }

    public void setPort(int port) {
        this.port.set(port);
    }

    public String getPassword() {
        return password.get();
    }

    public void setPassword(String password) {
        this.password.set(password);
    }
}
