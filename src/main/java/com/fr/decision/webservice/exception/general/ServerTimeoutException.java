/*
 * A constant refusal with no fields and no arguments; its key and code are fixed in code.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Server_Timeout (error code 21300005).
 */
public class ServerTimeoutException extends IntelligenceLocalizedException {

    /**
     * The locale key also serves as the message.
     */
    public ServerTimeoutException() {
        super("Dec-Error_Server_Timeout", "Dec-Error_Server_Timeout");
    }

    @Override
    public String errorCode() {
        return "21300005";
    }
}
