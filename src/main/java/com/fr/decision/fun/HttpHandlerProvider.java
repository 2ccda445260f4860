/*
 * Plugin hook that registers an array of HTTP handlers.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

public interface HttpHandlerProvider extends Mutable {

    String XML_TAG = "HttpHandlerProvider";

    int CURRENT_LEVEL = 1;

    HttpHandler[] registerHandlers();
}
