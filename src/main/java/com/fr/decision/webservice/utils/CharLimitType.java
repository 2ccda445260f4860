package com.fr.decision.webservice.utils;

/**
 * The characters a kind of name may not hold.
 */
public enum CharLimitType {

    /**
     * A user name: no path, quote, markup or separator characters.
     */
    USER_LIMIT("/\\:*?\"<>|'%;&");

    private final String limitChars;

    /**
     * Each character of the string is one forbidden character. The backslash and the double quote
     * are escaped only in the literal.
     */
    CharLimitType(String limitChars) {
        this.limitChars = limitChars;
    }

    public String getLimitChars() {
        return limitChars;
    }
}
