package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Driver_Not_Found (error code 21300006).
 */
public class DriverNotFoundException extends IntelligenceLocalizedException {

    public DriverNotFoundException() {
        super("Dec-Error_Driver_Not_Found", "Dec-Error_Driver_Not_Found");
    }

    @Override
    public String errorCode() {
        return "21300006";
    }
}
