package com.fr.decision.fun.mobile.impl;

import com.fr.decision.fun.mobile.MobileDirectoryProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in entry style of the mobile app, the T9 grid, with no settings of its own; a
 * subclass gives the settings, a plug-in's style overrides the name too.
 */
public class DefaultMobileDirectoryProvider implements MobileDirectoryProvider {

    /**
     * The name (style id) of the built-in style.
     */
    public static final String DEFAULT_STYLE = "T9";

    @Override
    public String name() {
        return DEFAULT_STYLE;
    }

    @Override
    public String text() {
        // The shown name is the id itself.
        return DEFAULT_STYLE;
    }

    @Override
    public Map<Object, Object> getStyleSettings() {
        // Returns a new empty map on each call, so callers may fill it. Empty leaves the app on
        // the default look.
        return new HashMap<Object, Object>();
    }
}
