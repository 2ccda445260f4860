/*
 * Carries the status server settings as a mutable bean: the system in use, one host, port and
 * password, a switch, and a list of server nodes. The getters and setters read and replace each
 * field without checks.
 */
package com.fr.decision.webservice.bean.cluster;

import java.util.ArrayList;
import java.util.List;

/**
 * The status server settings: the system ("standalone" or a server system), its host, port,
 * password and servers, and whether a status server is used.
 */
public class StatusServiceBean {

    /**
     * Defaults to "standalone", while the other strings start empty and the port starts at zero.
     */
    private String system = "standalone";

    private String host = "";

    private int port;

    private String password = "";

    private boolean open;

    /**
     * The list starts empty on a new bean. getNodes returns this list itself, so adding to it
     * changes the bean, and setNodes may replace it with null.
     */
    private List<StateServerNode> nodes = new ArrayList<StateServerNode>();

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<StateServerNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<StateServerNode> nodes) {
        this.nodes = nodes;
    }
}
