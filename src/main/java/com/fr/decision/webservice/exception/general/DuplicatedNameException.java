/*
 * No detail of the refused input travels with it; only the fixed key and code identify it.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Duplicated_Name (error code 21300003).
 */
public class DuplicatedNameException extends IntelligenceLocalizedException {

    /**
     * The key is reused as the message.
     */
    public DuplicatedNameException() {
        super("Dec-Error_Duplicated_Name", "Dec-Error_Duplicated_Name");
    }

    @Override
    public String errorCode() {
        return "21300003";
    }
}
