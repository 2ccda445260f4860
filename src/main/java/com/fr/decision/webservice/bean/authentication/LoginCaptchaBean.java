package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A login confirmed by a code: the code, the token it was sent with, how long the login lasts and where to go after.
 */
public class LoginCaptchaBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String captcha;
    /**
     * The token the code was sent with; it ties this code to its login attempt.
     */
    private String token;
    /**
     * Stays -1 when the request carries no validity, so a sent 0 can be told apart from an absent
     * value.
     */
    private int validity = -1;
    private String origin;

    public LoginCaptchaBean() {
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
