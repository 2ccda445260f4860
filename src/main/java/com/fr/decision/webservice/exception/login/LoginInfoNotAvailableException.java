/*
 * Offers two forms that share one locale key and one error code and differ only in the message.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Login_Info_Not_Available (error code 21300020).
 */
public class LoginInfoNotAvailableException extends IntelligenceLocalizedException {

    public LoginInfoNotAvailableException() {
        super("Dec-Error_Login_Info_Not_Available", "Dec-Error_Login_Info_Not_Available");
    }

    /**
     * A caller-given message takes the place of the key as message text, while the locale key
     * stays fixed.
     */
    public LoginInfoNotAvailableException(String message) {
        super(message, "Dec-Error_Login_Info_Not_Available");
    }

    @Override
    public String errorCode() {
        return "21300020";
    }
}
