package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

import java.util.List;

/**
 * 登录外观对应的记录
 *
 */
public class LoginAppearanceConfigBean extends BaseBean {

    private static final long serialVersionUID = 5983578869237944185L;

    private boolean loginImg = false;

    /**
     * The string fields from here through loginColor start as empty strings rather than null, so a
     * fresh bean returns "" from their getters.
     */
    private String loginImgId = "";

    private String loginLogoImgId = "";

    private String loginLogoImgName = "";

    private String loginUrl = "";

    /**
     * Defaults to LOGIN_PLUGIN's number, 0; LoginAppearanceType.parse maps a stored int back to a
     * constant, so 1 gives LOGIN_URL and any unknown number falls back to LOGIN_PLUGIN.
     */
    private int loginType = LoginAppearanceType.LOGIN_PLUGIN.toInteger();

    private String loginTitle = "";

    private String loginColor = "";

    /**
     * loginPages, loginPageId and cookiePath start as null; the bean does not check that
     * loginPageId matches an entry in loginPages.
     */
    private List<LoginPageBean> loginPages;

    private String loginPageId;

    private String cookiePath;

    /**
     * 控制登录界面的底部版权信息是否显示
     */
    private boolean copyrightInfoDisplay = true;

    public String getLoginColor() {
        return loginColor;
    }

    public void setLoginColor(String loginColor) {
        this.loginColor = loginColor;
    }

    public boolean isLoginImg() {
        return loginImg;
    }

    public void setLoginImg(boolean isLoginImg) {
        this.loginImg = isLoginImg;
    }

    public String getLoginImgId() {
        return loginImgId;
    }

    public void setLoginImgId(String loginImgId) {
        this.loginImgId = loginImgId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Accepts any int, including numbers that match no LoginAppearanceType constant.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginTitle() {
        return loginTitle;
    }

    public void setLoginTitle(String loginTitle) {
        this.loginTitle = loginTitle;
    }

    public String getLoginLogoImgId() {
        return loginLogoImgId;
    }

    public void setLoginLogoImgId(String loginLogoImgId) {
        this.loginLogoImgId = loginLogoImgId;
    }

    public String getLoginLogoImgName() {
        return loginLogoImgName;
    }

    public void setLoginLogoImgName(String loginLogoImgName) {
        this.loginLogoImgName = loginLogoImgName;
    }

    public List<LoginPageBean> getLoginPages() {
        return loginPages;
    }

    public void setLoginPages(List<LoginPageBean> loginPages) {
        this.loginPages = loginPages;
    }

    public String getLoginPageId() {
        return loginPageId;
    }

    public void setLoginPageId(String loginPageId) {
        this.loginPageId = loginPageId;
    }

    public String getCookiePath() {
        return cookiePath;
    }

    public void setCookiePath(String cookiePath) {
        this.cookiePath = cookiePath;
    }

    public boolean isCopyrightInfoDisplay() {
        return copyrightInfoDisplay;
    }

    public void setCopyrightInfoDisplay(boolean copyrightInfoDisplay) {
        this.copyrightInfoDisplay = copyrightInfoDisplay;
    }
}
