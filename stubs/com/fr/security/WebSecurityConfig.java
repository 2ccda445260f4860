// Stand-in for the platform's web security config.
package com.fr.security;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Stand-in for the platform's web security config, kept by the config store: the security
 * switches, the header switches and the rate limit. Its strict login, http headers and cache
 * control switches are the security config's.
 */
public class WebSecurityConfig extends DefaultConfiguration {

    private Conf<Boolean> securityCookieEnabled = Holders.simple(false);

    private Conf<Boolean> fileVerificationEnabled = Holders.simple(false);

    private Conf<Boolean> remoteEvaluateLimitEnabled = Holders.simple(false);

    private Conf<Boolean> contentSecurityPolicyEnabled = Holders.simple(false);

    private Conf<Boolean> contentTypeOptionsEnabled = Holders.simple(false);

    private Conf<Boolean> frameOptionsEnabled = Holders.simple(false);

    private Conf<Boolean> xssProtectionEnabled = Holders.simple(false);

    private Conf<Integer> rateLimitCount = Holders.simple(100);

    private Conf<Integer> rateLimitUnitTime = Holders.simple(1);

    private Conf<Boolean> rateLimitEnabled = Holders.simple(false);

    public static WebSecurityConfig getInstance() {
        return ConfigContext.getConfigInstance(WebSecurityConfig.class);
    }

    public boolean isLoginValidateStrict() {
        return SecurityConfig.getInstance().isLoginValidateStrict();
    }

    public boolean isHttpHeadersEnabled() {
        return SecurityConfig.getInstance().isHttpHeadersEnabled();
    }

    public void setHttpHeadersEnabled(boolean enabled) {
        SecurityConfig.getInstance().setHttpHeadersEnabled(enabled);
    }

    public boolean isCacheControlEnabled() {
        return SecurityConfig.getInstance().isCacheControlEnabled();
    }

    /**
     * Sets the cache control switch (the platform names its setter so).
     */
    public void isCacheControlEnabled(boolean enabled) {
        SecurityConfig.getInstance().setCacheControlEnabled(enabled);
    }

    public boolean isSecurityCookieEnabled() {
        return securityCookieEnabled.get();
    }

    public void setSecurityCookieEnabled(boolean enabled) {
        securityCookieEnabled.set(enabled);
    }

    public boolean isFileVerificationEnabled() {
        return fileVerificationEnabled.get();
    }

    public void setFileVerificationEnabled(boolean enabled) {
        fileVerificationEnabled.set(enabled);
    }

    public boolean isRemoteEvaluateLimitEnabled() {
        return remoteEvaluateLimitEnabled.get();
    }

    public void setRemoteEvaluateLimitEnabled(boolean enabled) {
        remoteEvaluateLimitEnabled.set(enabled);
    }

    public boolean isContentSecurityPolicyEnabled() {
        return contentSecurityPolicyEnabled.get();
    }

    public void setContentSecurityPolicyEnabled(boolean enabled) {
        contentSecurityPolicyEnabled.set(enabled);
    }

    public boolean isContentTypeOptionsEnabled() {
        return contentTypeOptionsEnabled.get();
    }

    public void setContentTypeOptionsEnabled(boolean enabled) {
        contentTypeOptionsEnabled.set(enabled);
    }

    public boolean isFrameOptionsEnabled() {
        return frameOptionsEnabled.get();
    }

    public void setFrameOptionsEnabled(boolean enabled) {
        frameOptionsEnabled.set(enabled);
    }

    public boolean isXssProtectionEnabled() {
        return xssProtectionEnabled.get();
    }

    public void setXssProtectionEnabled(boolean enabled) {
        xssProtectionEnabled.set(enabled);
    }

    /**
     * The number of requests allowed in one unit time.
     */
    public int getRateLimitCount() {
        return rateLimitCount.get();
    }

    public void setRateLimitCount(int count) {
        rateLimitCount.set(count);
    }

    /**
     * The unit time of the rate limit, in seconds.
     */
    public int getRateLimitUnitTime() {
        return rateLimitUnitTime.get();
    }

    public void setRateLimitUnitTime(int unitTime) {
        rateLimitUnitTime.set(unitTime);
    }

    public boolean getRateLimitEnabled() {
        return rateLimitEnabled.get();
    }

    public void setRateLimitEnabled(boolean enabled) {
        rateLimitEnabled.set(enabled);
    }
}
