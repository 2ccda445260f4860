/*
 * A no-argument refusal whose key and code are constants of the class.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Old_Password_Wrong (error code 21300015).
 */
public class OldPwdErrorException extends IntelligenceLocalizedException {

    /**
     * The key doubles as the exception message.
     */
    public OldPwdErrorException() {
        super("Dec-Error_Old_Password_Wrong", "Dec-Error_Old_Password_Wrong");
    }

    @Override
    public String errorCode() {
        return "21300015";
    }
}
