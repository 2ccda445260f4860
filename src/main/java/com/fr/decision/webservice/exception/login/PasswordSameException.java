/*
 * Carries nothing beyond its fixed key and code.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Password_Same (error code 21300016).
 */
public class PasswordSameException extends IntelligenceLocalizedException {

    /**
     * The message is the same string as the locale key.
     */
    public PasswordSameException() {
        super("Dec-Error_Password_Same", "Dec-Error_Password_Same");
    }

    @Override
    public String errorCode() {
        return "21300016";
    }
}
