/*
 * Holds login settings as plain properties: single login and its mode, a login timeout, last-login
 * display, forgot-password support with SMS and email reminders, SMS and email verification after
 * a password change, and slider verification. Every boolean starts false, and each setter stores
 * its argument with no validation.
 */
package com.fr.decision.webservice.bean.config;

import com.fr.decision.basic.SingleLoginMode;
import com.fr.decision.webservice.bean.BaseBean;

/**
 * 登录相关的配置bean
 *
 */
public class LoginConfigBean extends BaseBean {
    private static final long serialVersionUID = 563274130217333250L;

    /**
     * 是否单点登录
     */
    private boolean singleLogin = false;

    /**
     * 单点登录模式
     */
    private int singleLoginMode = SingleLoginMode.NONE.toInteger();

    /**
     * 登录超时时间
     */
    private int loginTimeout;

    /**
     * 是否显示上次登录信息
     */
    private boolean showLastLoginedInfo = false;

    /**
     * 是否支持忘记密码功能
     */
    private boolean supportForgetPwd = false;

    /**
     * 忘记密码-短信提醒
     */
    private boolean smsRemind = false;

    /**
     * 忘记密码-邮件提醒
     */
    private boolean emailRemind = false;

    /**
     * 修改密码-短信验证
     */
    private boolean smsVerificationAfterChangePassword = false;

    /**
     * 修改密码-邮箱验证
     */
    private boolean emailVerificationAfterChangePassword = false;

    /**
     * 是否启用滑块验证
     */
    private boolean sliderVerification = false;

    public boolean isShowLastLoginedInfo() {
        return showLastLoginedInfo;
    }

    public void setShowLastLoginedInfo(boolean isShowLastLoginedInfo) {
        this.showLastLoginedInfo = isShowLastLoginedInfo;
    }

    /**
     * singleLogin and singleLoginMode are separate fields; setting either one leaves the other
     * unchanged, and the bean itself links them in no way.
     */
    public boolean isSingleLogin() {
        return singleLogin;
    }

    public void setSingleLogin(boolean isSingleLogin) {
        this.singleLogin = isSingleLogin;
    }

    public boolean isSupportForgetPwd() {
        return supportForgetPwd;
    }

    public void setSupportForgetPwd(boolean isSupportForgetPwd) {
        this.supportForgetPwd = isSupportForgetPwd;
    }

    /**
     * Starts as SingleLoginMode.NONE.toInteger() and is kept as a plain int, not as a
     * SingleLoginMode.
     */
    public int getSingleLoginMode() {
        return singleLoginMode;
    }

    /**
     * Accepts any int without checking it against SingleLoginMode.
     */
    public void setSingleLoginMode(int singleLoginMode) {
        this.singleLoginMode = singleLoginMode;
    }

    /**
     * The two reminder flags are stored apart from supportForgetPwd; either can be true while
     * forgot-password support is false.
     */
    public boolean isSmsRemind() {
        return smsRemind;
    }

    public void setSmsRemind(boolean smsRemind) {
        this.smsRemind = smsRemind;
    }

    public boolean isEmailRemind() {
        return emailRemind;
    }

    public void setEmailRemind(boolean emailRemind) {
        this.emailRemind = emailRemind;
    }

    /**
     * Like the reminders, the two change-password verification flags are independent of each other
     * and of every other field.
     */
    public boolean isSmsVerificationAfterChangePassword() {
        return smsVerificationAfterChangePassword;
    }

    public void setSmsVerificationAfterChangePassword(boolean smsVerificationAfterChangePassword) {
        this.smsVerificationAfterChangePassword = smsVerificationAfterChangePassword;
    }

    public boolean isEmailVerificationAfterChangePassword() {
        return emailVerificationAfterChangePassword;
    }

    public void setEmailVerificationAfterChangePassword(boolean emailVerificationAfterChangePassword) {
        this.emailVerificationAfterChangePassword = emailVerificationAfterChangePassword;
    }

    /**
     * Starts at 0; no unit is given, and any value, zero or negative included, is stored as is.
     */
    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    public boolean isSliderVerification() {
        return sliderVerification;
    }

    public void setSliderVerification(boolean sliderVerification) {
        this.sliderVerification = sliderVerification;
    }
}
