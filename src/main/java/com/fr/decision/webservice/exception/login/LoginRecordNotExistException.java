/*
 * A refusal with no arguments and no fields, fixed to one key and one code.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Login_Record_Not_Exist (error code 21300021).
 */
public class LoginRecordNotExistException extends IntelligenceLocalizedException {

    /**
     * The key is passed as the message as well.
     */
    public LoginRecordNotExistException() {
        super("Dec-Error_Login_Record_Not_Exist", "Dec-Error_Login_Record_Not_Exist");
    }

    @Override
    public String errorCode() {
        return "21300021";
    }
}
