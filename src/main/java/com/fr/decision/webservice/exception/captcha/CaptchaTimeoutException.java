/*
 * A stateless refusal whose text and code never vary between instances.
 */
package com.fr.decision.webservice.exception.captcha;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Captcha_Timeout (error code 21300024).
 */
public class CaptchaTimeoutException extends IntelligenceLocalizedException {

    /**
     * Message and locale key are the same string here.
     */
    public CaptchaTimeoutException() {
        super("Dec-Error_Captcha_Timeout", "Dec-Error_Captcha_Timeout");
    }

    @Override
    public String errorCode() {
        return "21300024";
    }
}
