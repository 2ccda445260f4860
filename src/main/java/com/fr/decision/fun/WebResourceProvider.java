/*
 * Marker-style provider with no methods that a plugin implements to supply web resources.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.WebCoalition;

/**
 * 用于提供web资源的provider
 *
 */
public interface WebResourceProvider extends WebCoalition {
    String MARK_STRING = "WebResourceProvider";

    int CURRENT_LEVEL = 1;
}
