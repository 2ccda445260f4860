/*
 * Built without arguments, so it carries no detail of the input that was refused.
 */
package com.fr.decision.webservice.exception.config;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Phone_Or_Email_Not_Exist (error code 21300027).
 */
public class PhoneOrEmailNotExistException extends IntelligenceLocalizedException {

    /**
     * The key is given twice: once as the message, once as the locale key.
     */
    public PhoneOrEmailNotExistException() {
        super("Dec-Error_Phone_Or_Email_Not_Exist", "Dec-Error_Phone_Or_Email_Not_Exist");
    }

    @Override
    public String errorCode() {
        return "21300027";
    }
}
