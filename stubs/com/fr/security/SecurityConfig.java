// Stand-in for the platform's security config (front-end seed, strict login).
package com.fr.security;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

import java.util.UUID;

/**
 * Stand-in for the platform's security config: the seed the front end encrypts passwords with,
 * and whether logins must be strict (no cross-domain or trusted logins).
 */
public class SecurityConfig extends DefaultConfiguration {

    private Conf<String> frontSeed = Holders.simple(UUID.randomUUID().toString().replace("-", "").substring(0, 16));

    private Conf<Boolean> loginValidateStrict = Holders.simple(false);

    private Conf<Boolean> httpHeadersEnabled = Holders.simple(true);

    private Conf<Boolean> cacheControlEnabled = Holders.simple(false);

    private volatile static SecurityConfig config = null;

    public static SecurityConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(SecurityConfig.class);
        }
        return config;
    }

    public String getFrontSeed() {
        return frontSeed.get();
    }

    public boolean isLoginValidateStrict() {
        return loginValidateStrict.get();
    }

    public void setLoginValidateStrict(boolean strict) {
        loginValidateStrict.set(strict);
    }

    /**
     * Whether the security headers are sent with the answers.
     */
    public boolean isHttpHeadersEnabled() {
        return httpHeadersEnabled.get();
    }

    public void setHttpHeadersEnabled(boolean enabled) {
        this.httpHeadersEnabled.set(enabled);
    }

    /**
     * Whether the answers tell browsers not to keep them (Cache-Control).
     */
    public boolean isCacheControlEnabled() {
        return cacheControlEnabled.get();
    }

    public void setCacheControlEnabled(boolean enabled) {
        this.cacheControlEnabled.set(enabled);
    }
}
