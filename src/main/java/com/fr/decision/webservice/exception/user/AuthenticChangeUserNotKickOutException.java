/*
 * Carries no data beyond its fixed key and code, which alone mark the refusal.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Authentic_Changed (error code 21300011).
 */
public class AuthenticChangeUserNotKickOutException extends IntelligenceLocalizedException {

    /**
     * The message text is the key itself.
     */
    public AuthenticChangeUserNotKickOutException() {
        super("Dec-Error_Authentic_Changed", "Dec-Error_Authentic_Changed");
    }

    @Override
    public String errorCode() {
        return "21300011";
    }
}
