package com.fr.decision.webservice.v10.mobile.plugin;

import com.fr.decision.fun.mobile.MobileJsBundleHandler;

/**
 * Decides which of the mobile script bundle handlers are used.
 */
public abstract class JsBundleFilter {

    /**
     * True when the handler's bundles are used.
     */
    public abstract boolean accept(MobileJsBundleHandler provider);
}
