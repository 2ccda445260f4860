/*
 * Holds no fields; every instance reports the same key and the same code.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_User_Password_Wrong (error code 21300017).
 */
public class UserPwdErrorException extends IntelligenceLocalizedException {

    /**
     * The same key is used as message and as locale key.
     */
    public UserPwdErrorException() {
        super("Dec-Error_User_Password_Wrong", "Dec-Error_User_Password_Wrong");
    }

    @Override
    public String errorCode() {
        return "21300017";
    }
}
