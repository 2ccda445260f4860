package com.fr.decision.webservice.exception.captcha;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Captcha_Unverified (error code 21300026).
 */
public class UnverifiedCaptchaException extends IntelligenceLocalizedException {

    private final String token;

    public UnverifiedCaptchaException() {
        // An empty token, never null, when no login is tied to the refusal.
        this("");
    }

    /**
     * The token of the login this refusal belongs to, handed back to the client.
     */
    public UnverifiedCaptchaException(String token) {
        super("Dec-Error_Captcha_Unverified", "Dec-Error_Captcha_Unverified");
        // The token is kept as given and may be null only through this constructor.
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String errorCode() {
        return "21300026";
    }
}
