/*
 * Carries an old token string and a long timeout for a token refresh; unlike the other beans here
 * it does not extend BaseBean, and its fields start as null and 0.
 */
package com.fr.decision.webservice.bean.config;

public class RefreshTokenBean {

    private String oldToken;

    private long tokenTimeOut;

    public RefreshTokenBean() {
    }

    public String getOldToken() {
        return oldToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    public long getTokenTimeOut() {
        return tokenTimeOut;
    }

    public void setTokenTimeOut(long tokenTimeOut) {
        this.tokenTimeOut = tokenTimeOut;
    }
}
