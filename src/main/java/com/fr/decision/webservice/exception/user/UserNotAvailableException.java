/*
 * A refusal that takes nothing and stores nothing beyond its fixed key and code.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_User_Not_Available (error code 21300008).
 */
public class UserNotAvailableException extends IntelligenceLocalizedException {

    /**
     * The key is also used as the message.
     */
    public UserNotAvailableException() {
        super("Dec-Error_User_Not_Available", "Dec-Error_User_Not_Available");
    }

    @Override
    public String errorCode() {
        return "21300008";
    }
}
