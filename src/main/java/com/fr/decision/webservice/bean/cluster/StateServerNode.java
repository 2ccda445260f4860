package com.fr.decision.webservice.bean.cluster;

/**
 * One server of a status service: its host and port.
 */
public class StateServerNode {

    private String host;

    /**
     * Starts at 0; no range is checked here.
     */
    private int port;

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
}
