/*
 * A constant refusal built with no arguments, so every instance carries the same key and code.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Encrypt_Change_Need_Cleanup (error code 21300012).
 */
public class EncryptChangeUserNotCleanupException extends IntelligenceLocalizedException {

    /**
     * The one key string serves as message and as locale key.
     */
    public EncryptChangeUserNotCleanupException() {
        super("Dec-Error_Encrypt_Change_Need_Cleanup", "Dec-Error_Encrypt_Change_Need_Cleanup");
    }

    @Override
    public String errorCode() {
        return "21300012";
    }
}
