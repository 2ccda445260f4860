/*
 * Immutable holder handed to log-in and log-out plug-ins. The constructor fixes the request,
 * response, user name and outcome, and the getters only read them back.
 */
package com.fr.decision.webservice.login;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a log-in or log-out plug-in is told: the request and response, the user and whether it
 * succeeded.
 */
public class LogInOutResultInfo {

    private final HttpServletRequest request;

    private final HttpServletResponse response;

    private final String username;

    /**
     * False for a failed attempt, so a plug-in can react to failures as well as successes.
     */
    private final boolean loginSuccess;

    public LogInOutResultInfo(HttpServletRequest request, HttpServletResponse response, String username, boolean loginSuccess) {
        this.request = request;
        this.response = response;
        this.username = username;
        this.loginSuccess = loginSuccess;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getUsername() {
        return username;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }
}
