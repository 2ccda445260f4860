/*
 * Plain holder for the security switches: cookie protection, file verification, limits on remote
 * cell-expression evaluation, and a group of HTTP response header options. It only stores the
 * values, and none of the setters checks or changes any other field.
 */
package com.fr.decision.webservice.bean.security;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * Every field is a primitive boolean with no initializer, so a newly constructed bean reports
 * every option as disabled until a setter is called.
 */
public class SecurityBean extends BaseBean {

    /**
     * 是否启用security cookie
     */
    private boolean securityCookieEnabled;
    /**
     * 是否启用文件校验
     */
    private boolean fileVerificationEnabled;
    /**
     * 是否启用远程单元格表达式校验
     */
    private boolean remoteEvaluateLimitEnabled;
    /**
     * 是否启用 http header
     */
    private boolean httpHeadersEnabled;
    /**
     * 是否启用 http header启用xss防御
     */
    private boolean xssProtectionEnabled;
    /**
     * 是否启用 http header启用允许frame内容
     */
    private boolean frameOptionsEnabled;
    /**
     * 是否启用 http header启用请求的MIME不可改变
     */
    private boolean contentTypeOptionsEnabled;
    /**
     * 是否启用 http header启用非同源脚本不可运行
     */
    private boolean contentSecurityPolicyEnabled;
    /**
     * 是否启用 http header启用不缓存
     */
    private boolean cacheControlEnabled;

    /**
     * Boolean properties use the is/set naming that JavaBeans introspection expects, so renaming a
     * getter changes the property name that bean-based serializers read and write.
     */
    public boolean isSecurityCookieEnabled() {
        return securityCookieEnabled;
    }

    public void setSecurityCookieEnabled(boolean securityCookieEnabled) {
        this.securityCookieEnabled = securityCookieEnabled;
    }

    public boolean isFileVerificationEnabled() {
        return fileVerificationEnabled;
    }

    public void setFileVerificationEnabled(boolean fileVerificationEnabled) {
        this.fileVerificationEnabled = fileVerificationEnabled;
    }

    public boolean isRemoteEvaluateLimitEnabled() {
        return remoteEvaluateLimitEnabled;
    }

    public void setRemoteEvaluateLimitEnabled(boolean remoteEvaluateLimitEnabled) {
        this.remoteEvaluateLimitEnabled = remoteEvaluateLimitEnabled;
    }

    /**
     * Switch for the HTTP header group; the five header flags below are stored independently of it
     * and keep their values when it is off.
     */
    public boolean isHttpHeadersEnabled() {
        return httpHeadersEnabled;
    }

    public void setHttpHeadersEnabled(boolean httpHeadersEnabled) {
        this.httpHeadersEnabled = httpHeadersEnabled;
    }

    public boolean isXssProtectionEnabled() {
        return xssProtectionEnabled;
    }

    public void setXssProtectionEnabled(boolean xssProtectionEnabled) {
        this.xssProtectionEnabled = xssProtectionEnabled;
    }

    public boolean isFrameOptionsEnabled() {
        return frameOptionsEnabled;
    }

    public void setFrameOptionsEnabled(boolean frameOptionsEnabled) {
        this.frameOptionsEnabled = frameOptionsEnabled;
    }

    public boolean isContentTypeOptionsEnabled() {
        return contentTypeOptionsEnabled;
    }

    public void setContentTypeOptionsEnabled(boolean contentTypeOptionsEnabled) {
        this.contentTypeOptionsEnabled = contentTypeOptionsEnabled;
    }

    public boolean isContentSecurityPolicyEnabled() {
        return contentSecurityPolicyEnabled;
    }

    public void setContentSecurityPolicyEnabled(boolean contentSecurityPolicyEnabled) {
        this.contentSecurityPolicyEnabled = contentSecurityPolicyEnabled;
    }

    /**
     * Last header option; a new option needs a field, an is-getter and a setter in the same
     * pattern to be picked up as a bean property.
     */
    public boolean isCacheControlEnabled() {
        return cacheControlEnabled;
    }

    public void setCacheControlEnabled(boolean cacheControlEnabled) {
        this.cacheControlEnabled = cacheControlEnabled;
    }
}
