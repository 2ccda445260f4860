/*
 * Every instance is identical: no arguments, one fixed key and one fixed error code.
 */
package com.fr.decision.webservice.exception.captcha;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Captcha_Check_Limit (error code 21300025).
 */
public class CaptchaCheckLimitException extends IntelligenceLocalizedException {

    /**
     * The locale key doubles as the message text.
     */
    public CaptchaCheckLimitException() {
        super("Dec-Error_Captcha_Check_Limit", "Dec-Error_Captcha_Check_Limit");
    }

    @Override
    public String errorCode() {
        return "21300025";
    }
}
