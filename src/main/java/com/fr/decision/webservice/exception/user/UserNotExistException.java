/*
 * Built without arguments; key and code are constant for every instance.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_User_Not_Exist (error code 21300007).
 */
public class UserNotExistException extends IntelligenceLocalizedException {

    /**
     * Message and locale key are one string.
     */
    public UserNotExistException() {
        super("Dec-Error_User_Not_Exist", "Dec-Error_User_Not_Exist");
    }

    @Override
    public String errorCode() {
        return "21300007";
    }
}
