/*
 * Identified only by its fixed key and code, since the constructor takes nothing.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Special_Char_Prohibit (error code 21300004).
 */
public class SpecialCharProhibitException extends IntelligenceLocalizedException {

    /**
     * The message is the locale key itself.
     */
    public SpecialCharProhibitException() {
        super("Dec-Error_Special_Char_Prohibit", "Dec-Error_Special_Char_Prohibit");
    }

    @Override
    public String errorCode() {
        return "21300004";
    }
}
