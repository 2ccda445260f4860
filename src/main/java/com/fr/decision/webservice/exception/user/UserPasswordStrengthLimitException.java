package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Password_Strength_Limit (error code 21300009).
 */
public class UserPasswordStrengthLimitException extends IntelligenceLocalizedException {

    private final String token;

    public UserPasswordStrengthLimitException() {
        // An empty token, never null, when no login is tied to the refusal.
        this("");
    }

    /**
     * The token of the login this refusal belongs to, handed back to the client.
     */
    public UserPasswordStrengthLimitException(String token) {
        super("Dec-Error_Password_Strength_Limit", "Dec-Error_Password_Strength_Limit");
        // The token is kept as given; only this constructor can leave it null.
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String errorCode() {
        return "21300009";
    }
}
