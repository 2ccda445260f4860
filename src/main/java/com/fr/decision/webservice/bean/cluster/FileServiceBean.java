/*
 * Holds the file server settings as a plain mutable bean: a switch, a protocol, a work root and an
 * open map of further settings. Each field is read and replaced through its own getter and setter,
 * without checks.
 */
package com.fr.decision.webservice.bean.cluster;

import java.util.HashMap;
import java.util.Map;

/**
 * The file server settings: whether it is used, its protocol, work root and connection settings.
 */
public class FileServiceBean {

    private boolean open;

    /**
     * The protocol and the work root start as empty strings, not null, although a setter can still
     * store null.
     */
    private String protocol = "";

    private String workRoot = "";

    /**
     * The getter returns this map itself, so a change made through it changes the bean.
     */
    private Map<String, Object> config = new HashMap<String, Object>();

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getWorkRoot() {
        return workRoot;
    }

    public void setWorkRoot(String workRoot) {
        this.workRoot = workRoot;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
