// Stand-in for the platform's plug-in error codes.
package com.fr.plugin.error;

/**
 * Stand-in for the reasons a plug-in does not run.
 */
public enum PluginBaseErrorCode {
    DISABLED("disabled"),
    LICENSE_REFUSED("licence refused"),
    EXTENSION_NOT_LOADED("extension class not loaded");

    private final String description;

    PluginBaseErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
