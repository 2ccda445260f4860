package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 登录二次验证: whether a login must also be confirmed by a code sent by SMS or mail, and
 * whether a slider must be solved after wrong passwords.
 */
public class LoginVerificationConfig extends DefaultConfiguration {

    /**
     * Both code channels are off by default, while the slider is on.
     */
    private Conf<Boolean> smsVerification = Holders.simple(false);

    private Conf<Boolean> emailVerification = Holders.simple(false);

    private Conf<Boolean> sliderVerification = Holders.simple(true);

    private volatile static LoginVerificationConfig config = null;

    /**
     * Fetched from the config context on first use; later calls return that same instance.
     */
    public static LoginVerificationConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(LoginVerificationConfig.class);
        }
        return config;
    }

    public boolean isSmsVerification() {
        return smsVerification.get();
    }

    public boolean isEmailVerification() {
        return emailVerification.get();
    }

    /**
     * Whether a slider must be solved after wrong passwords.
     */
    public boolean isSliderVerification() {
        return sliderVerification.get();
    }
}
