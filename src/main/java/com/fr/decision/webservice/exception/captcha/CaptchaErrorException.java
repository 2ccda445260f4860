/*
 * Carries no state of its own; the refusal is fully fixed at construction.
 */
package com.fr.decision.webservice.exception.captcha;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Captcha_Wrong (error code 21300023).
 */
public class CaptchaErrorException extends IntelligenceLocalizedException {

    /**
     * The same string is passed as message and as locale key.
     */
    public CaptchaErrorException() {
        super("Dec-Error_Captcha_Wrong", "Dec-Error_Captcha_Wrong");
    }

    @Override
    public String errorCode() {
        return "21300023";
    }
}
