// Stand-in for the platform's settings of the cluster nodes, kept by the config store stand-in:
// each node's shown name, address and HTTP port, the selection strategy and the protocol.
package com.fr.web.core.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

import java.util.HashMap;

/**
 * Stand-in for the cluster node settings: names, addresses and HTTP ports by node id, the way the
 * node that calculates is chosen and the protocol between nodes.
 */
public class ClusterNodeConfig extends DefaultConfiguration {

    private Conf<HashMap> names = Holders.obj(new HashMap(), HashMap.class);

    private Conf<HashMap> ips = Holders.obj(new HashMap(), HashMap.class);

    private Conf<HashMap> ports = Holders.obj(new HashMap(), HashMap.class);

    private Conf<String> selectionStrategy = Holders.simple("LOAD_BALANCE");

    private Conf<String> protocol = Holders.simple("TCP");

    public static ClusterNodeConfig getInstance() {
        return ConfigContext.getConfigInstance(ClusterNodeConfig.class);
    }

    public String getName(String id) {
        return (String) names.get().get(id);
    }

    public void setName(String id, String name) {
        names.set(with(names.get(), id, name));
    }

    public String getIP(String id) {
        return (String) ips.get().get(id);
    }

    public void setIP(String id, String ip) {
        ips.set(with(ips.get(), id, ip));
    }

    public Integer getHttpPort(String id) {
        Object port = ports.get().get(id);
        return port == null ? null : Integer.valueOf(port.toString());
    }

    public void setHttpPort(String id, int port) {
        ports.set(with(ports.get(), id, String.valueOf(port)));
    }

    public String getSelectionStrategy() {
        return selectionStrategy.get();
    }

    public void setSelectionStrategy(String strategy) {
        selectionStrategy.set(strategy);
    }

    public String getProtocol() {
        return protocol.get();
    }

    public void setProtocol(String protocol) {
        this.protocol.set(protocol);
    }

    @SuppressWarnings("unchecked")
    private static HashMap with(HashMap map, String key, String value) {
        HashMap copy = new HashMap(map);
        copy.put(key, value);
        return copy;
    }
}
