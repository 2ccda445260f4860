/*
 * Holds the answer to a login. The two constructors differ only in whether a redirect target is
 * included.
 */
package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The answer to a login: the token, where to go, the user name and how long the login lasts.
 */
public class LoginResponseInfoBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String accessToken;
    private OriginUrlResponseBean url;
    private String username;
    /**
     * Unlike the request beans, validity has no -1 default here, so a bean built with the
     * no-argument constructor reports 0.
     */
    private int validity;

    public LoginResponseInfoBean() {
    }

    /**
     * Used when the login should send the browser on to an origin URL.
     */
    public LoginResponseInfoBean(String accessToken, OriginUrlResponseBean url, String username, int validity) {
        this.accessToken = accessToken;
        this.url = url;
        this.username = username;
        this.validity = validity;
    }

    /**
     * Leaves url null, so a response built this way carries no redirect target at all.
     */
    public LoginResponseInfoBean(String accessToken, String username, int validity) {
        this.accessToken = accessToken;
        this.username = username;
        this.validity = validity;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public OriginUrlResponseBean getUrl() {
        return url;
    }

    public void setUrl(OriginUrlResponseBean url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }
}
