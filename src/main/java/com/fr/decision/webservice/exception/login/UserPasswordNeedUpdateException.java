package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Password_Need_Update (error code 21300018).
 */
public class UserPasswordNeedUpdateException extends IntelligenceLocalizedException {

    private final String token;

    public UserPasswordNeedUpdateException() {
        // An empty token, never null, when no login is tied to the refusal.
        this("");
    }

    /**
     * The token of the login this refusal belongs to, handed back to the client.
     */
    public UserPasswordNeedUpdateException(String token) {
        super("Dec-Error_Password_Need_Update", "Dec-Error_Password_Need_Update");
        // The token is kept as given; only this constructor can leave it null.
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String errorCode() {
        return "21300018";
    }
}
