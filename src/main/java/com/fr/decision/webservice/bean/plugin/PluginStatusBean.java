/*
 * A smaller view than InstallationPluginBean, holding only id, name, version and the running flag
 * under plugin-prefixed property names, so the two do not share JSON keys. It has no ignoreUnknown
 * setting, so whether extra properties cause a failure depends on the mapper's own configuration.
 */
package com.fr.decision.webservice.bean.plugin;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The state of a plug-in: its id, name and version and whether it runs.
 */
public class PluginStatusBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String pluginId;

    private String pluginName;

    private String pluginVersion;

    /**
     * Starts false, so a bean filled without this property reports the plug-in as not running.
     */
    private boolean running;

    public PluginStatusBean() {
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
