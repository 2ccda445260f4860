/*
 * Receives a login request as set through its setters; the bean only holds the values and does no
 * checking of its own.
 */
package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A login: user name, password (encrypted with the front seed when encrypted), how long it lasts, the slider token and where to go after.
 */
public class LoginRequestInfoBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    /**
     * When true, the password field holds the encrypted form rather than the plain password, and
     * the reader must treat it that way.
     */
    private boolean encrypted;
    /**
     * Starts at -1, so a request that never sets validity can be told apart from one that sets
     * zero or a positive value.
     */
    private int validity = -1;
    private String sliderToken;
    private String origin;

    public LoginRequestInfoBean() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getSliderToken() {
        return sliderToken;
    }

    public void setSliderToken(String sliderToken) {
        this.sliderToken = sliderToken;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
