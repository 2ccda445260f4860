package com.fr.decision.fun.mobile;

import java.util.Map;

/**
 * An entry (directory) style of the mobile app. Its name is the style's id kept in the mobile
 * config when it is chosen; plug-ins add styles under {@link #MARK_STRING}.
 */
public interface MobileDirectoryProvider extends MobileJsBundleHandler {

    String MARK_STRING = "MobileDirectoryProvider";

    int CURRENT_LEVEL = 1;

    /**
     * The style's shown name.
     */
    String text();

    /**
     * The style's settings as the mobile app reads them; empty leaves the app on the style's
     * default look.
     */
    Map<Object, Object> getStyleSettings();
}
