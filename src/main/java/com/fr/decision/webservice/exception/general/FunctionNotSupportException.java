package com.fr.decision.webservice.exception.general;

/**
 * Thrown when the licence does not hold a function that a call needs; carries the locale key of
 * the function's name.
 */
public class FunctionNotSupportException extends RuntimeException {

    private final String localeKey;

    public FunctionNotSupportException(String localeKey) {
        // The locale key doubles as the message; there is no error code, since this extends
        // RuntimeException directly.
        super(localeKey);
        this.localeKey = localeKey;
    }

    public String getLocaleKey() {
        return localeKey;
    }
}
