/*
 * Carries a password change request from the web layer: the user name, the new password, and as
 * proof either the old password or a captcha token. Fields start null and are filled by setters;
 * nothing here checks which proof is present.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A password change: with the old password (Base64), or with the token of a confirmed code.
 */
public class PasswordChangeBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String username;
    private String oldPassword;
    private String newPassword;
    /**
     * Used in place of the old password when the change rests on a confirmed code.
     */
    private String captchaToken;

    public PasswordChangeBean() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }
}
