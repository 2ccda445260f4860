/*
 * Plugin hook that registers URL aliases through URLAliasRegister.
 */
package com.fr.decision.fun;

import com.fr.decision.webservice.url.provider.URLAliasRegister;
import com.fr.stable.fun.mark.Mutable;

public interface URLAliasProvider extends URLAliasRegister, Mutable {
    String XML_TAG = "URLAliasProvider";

    int CURRENT_LEVEL = 1;
}
