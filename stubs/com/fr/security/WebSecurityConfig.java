// Stand-in for the platform's web security config.
package com.fr.security;

/**
 * Stand-in for the platform's web security config; its strict login switch is the security
 * config's.
 */
public class WebSecurityConfig {

    private static final WebSecurityConfig INSTANCE = new WebSecurityConfig();

    public static WebSecurityConfig getInstance() {
        return INSTANCE;
    }

    public boolean isLoginValidateStrict() {
        return SecurityConfig.getInstance().isLoginValidateStrict();
    }

    public boolean isHttpHeadersEnabled() {
        return SecurityConfig.getInstance().isHttpHeadersEnabled();
    }

    public boolean isCacheControlEnabled() {
        return SecurityConfig.getInstance().isCacheControlEnabled();
    }
}
