// Stand-in for the platform's plug-in marker: a plug-in's id and version.
package com.fr.plugin.context;

/**
 * Stand-in for a plug-in marker: names one version of a plug-in by its id and version.
 */
public class PluginMarker {

    private final String pluginID;

    private final String version;

    private PluginMarker(String pluginID, String version) {
        this.pluginID = pluginID;
        this.version = version;
    }

    public static PluginMarker create(String pluginID, String version) {
        return new PluginMarker(pluginID, version);
    }

    public String getPluginID() {
        return pluginID;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PluginMarker && pluginID.equals(((PluginMarker) other).pluginID)
                && String.valueOf(version).equals(String.valueOf(((PluginMarker) other).version));
    }

    @Override
    public int hashCode() {
        return pluginID.hashCode();
    }

    @Override
    public String toString() {
        return pluginID + "_" + version;
    }
}
