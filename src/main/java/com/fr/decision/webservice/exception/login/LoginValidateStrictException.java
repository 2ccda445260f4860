/*
 * Every throw of this class looks the same: fixed key, fixed code, no extra data.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Login_Validate_Strict (error code 21300022).
 */
public class LoginValidateStrictException extends IntelligenceLocalizedException {

    /**
     * One string fills both the message and the key.
     */
    public LoginValidateStrictException() {
        super("Dec-Error_Login_Validate_Strict", "Dec-Error_Login_Validate_Strict");
    }

    @Override
    public String errorCode() {
        return "21300022";
    }
}
