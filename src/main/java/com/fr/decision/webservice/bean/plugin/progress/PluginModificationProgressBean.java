package com.fr.decision.webservice.bean.plugin.progress;

/**
 * The result of switching a plug-in on or off sent to the browser: the progress fields and the
 * plug-in's state afterwards ("active" or "forbid").
 */
public class PluginModificationProgressBean extends PluginProgressBean {

    private static final long serialVersionUID = 1L;

    /**
     * A plain string, so values other than "active" or "forbid" are accepted without any check.
     */
    private String pluginStatus;

    public PluginModificationProgressBean() {
    }

    public String getPluginStatus() {
        return pluginStatus;
    }

    public void setPluginStatus(String pluginStatus) {
        this.pluginStatus = pluginStatus;
    }
}
