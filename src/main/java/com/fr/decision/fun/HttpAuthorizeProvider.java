/*
 * Plugin hook for authorization checks, either from HTTP type, auth type, token and expiry time or
 * from URI and method.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.Mutable;

public interface HttpAuthorizeProvider extends Mutable{

    String MARK_STRING = "HttpAuthorizeProvider";

    int CURRENT_LEVEL = 1;

    Scope scope();

    boolean authorize(String httpType, String authType, String token, String expiredTime);

    boolean authorize(String uri, String method);

    /**
     * REPLACE and CHECK are the two scopes a provider can report.
     */
    enum Scope {
        REPLACE,
        CHECK
    }
}
