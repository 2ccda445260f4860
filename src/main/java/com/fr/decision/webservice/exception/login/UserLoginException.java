/*
 * A fixed refusal: the constructor takes nothing, so no reason for the failure travels with it.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Login_Failed (error code 21300019).
 */
public class UserLoginException extends IntelligenceLocalizedException {

    /**
     * The key is passed as the message too.
     */
    public UserLoginException() {
        super("Dec-Error_Login_Failed", "Dec-Error_Login_Failed");
    }

    @Override
    public String errorCode() {
        return "21300019";
    }
}
