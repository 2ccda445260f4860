// Stand-in for the platform's plug-in error codes.
package com.fr.plugin.error;

/**
 * Stand-in for the reasons a plug-in does not run.
 */
public enum PluginBaseErrorCode {
    DISABLED("disabled"),
    LICENSE_REFUSED("licence refused"),
    EXTENSION_NOT_LOADED("extension class not loaded"),
    NONE(""),
    INVALID_PLUGIN_FILE("not a plug-in file: no valid plugin.xml with id and version"),
    ENV_VERSION_MISMATCH("the plug-in does not fit this version of the platform"),
    ALREADY_INSTALLED("the plug-in is already installed"),
    NOT_INSTALLED("the plug-in is not installed"),
    NOT_FOUND_IN_STORE("the plug-in is not in the plug-in store"),
    NOT_PURCHASED("the plug-in is not paid for"),
    DOWNLOAD_FAILED("the plug-in could not be downloaded"),
    IO_FAILED("the plug-in files could not be written");

    private final String description;

    PluginBaseErrorCode(String description) {
        this.description = description;
    }

    /**
     * The code of the error, its place in this list.
     */
    public int getCode() {
        return ordinal();
    }

    public String getDescription() {
        return description;
    }
}
