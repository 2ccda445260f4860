package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * The JDBC driver class of a database setting is not on the class path.
 */
public class DriverNotFoundException extends IntelligenceLocalizedException {

    /**
     * Public so the key can be used without an instance; the first constructor argument stays
     * plain English.
     */
    public static final String LOCALE_KEY = "Dec-Error_Driver_Not_Found";

    public DriverNotFoundException() {
        super("JDBC driver not found", LOCALE_KEY);
    }

    @Override
    public String errorCode() {
        return "21300018";
    }
}
