// Stand-in for the platform's plug-in task error codes, named as the files call them.
package com.fr.plugin.error;

/**
 * Stand-in for the error codes of the plug-in tasks; each is a {@link PluginBaseErrorCode}.
 */
public final class PluginErrorCode {

    /**
     * No error: the task succeeded.
     */
    public static final PluginBaseErrorCode None = PluginBaseErrorCode.NONE;

    private PluginErrorCode() {
    }
}
