package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A change of the user's own mobile or mail: the new value and the code sent to confirm it.
 */
public class AccountChangeBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * One field serves both a mobile and a mail, and the bean does not record which. All three
     * fields stay null until set.
     */
    private String newAttribute;
    private String captcha;
    private String captchaToken;

    public AccountChangeBean() {
    }

    public String getNewAttribute() {
        return newAttribute;
    }

    public void setNewAttribute(String newAttribute) {
        this.newAttribute = newAttribute;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }
}
