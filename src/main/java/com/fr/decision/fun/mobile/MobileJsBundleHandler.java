package com.fr.decision.fun.mobile;

import com.fr.stable.fun.mark.Mutable;

/**
 * A plug-in part that brings script bundles to the mobile app; a {@code JsBundleFilter} decides by
 * its name whether its bundles are loaded.
 */
public interface MobileJsBundleHandler extends Mutable {

    /**
     * The name the handler is chosen by.
     */
    String name();
}
