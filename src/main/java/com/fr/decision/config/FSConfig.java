package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.decision.authorize.AuthorizeAttr;
import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.AbstractPassport;
import com.fr.decision.authorize.impl.DefaultPassport;
import com.fr.general.ComparatorUtils;

/**
 * 平台配置: the login authentication (passport, with the settings of an LDAP or HTTP one) and the login settings.
 */
public class FSConfig extends DefaultConfiguration {

    /**
     * The mark type of the login authentication ("default" for the platform's own).
     */
    private Conf<String> passportType = Holders.simple(DefaultPassport.TYPE);

    /**
     * The settings of an authentication other than the platform's own (LDAP, HTTP), kept with
     * their class.
     */
    private Conf<AbstractPassport> passport = Holders.obj(null, AbstractPassport.class);

    /**
     * Two hours: 2 × 3600 × 1000 = 7,200,000 ms.
     */
    private Conf<Long> loginTimeout = Holders.simple(2L * 3600 * 1000);

    private Conf<Boolean> singleLogin = Holders.simple(false);

    /**
     * The switches of grade, edit-report and data connection authority.
     */
    private Conf<AuthorizeAttr> authorizeAttr = Holders.obj(new AuthorizeAttr(), AuthorizeAttr.class);

    private volatile static FSConfig config = null;

    public static FSConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(FSConfig.class);
        }
        return config;
    }

    public Passport getPassport() {
        AbstractPassport stored = passport.get();
        // The stored settings count only while their mark type is the configured one. When no
        // settings are stored or the types differ, a new default passport is returned.
        if (stored != null && ComparatorUtils.equals(stored.markType(), passportType.get())) {
            return stored;
        }
        return new DefaultPassport();
    }

    public void setPassport(Passport passport) {
        this.passportType.set(passport.markType());
        // DefaultPassport implements Passport directly, not AbstractPassport, so choosing it
        // clears the stored settings.
        this.passport.set(passport instanceof AbstractPassport ? (AbstractPassport) passport : null);
    }

    public AuthorizeAttr getAuthorizeAttr() {
        return authorizeAttr.get();
    }

    /**
     * Each call makes a new view, but every view reads and writes the same holders of this config.
     */
    public LoginConfig getLoginConfig() {
        return new LoginConfig();
    }

    /**
     * The login settings: how long a login lasts (milliseconds) and whether a user may be logged
     * in once only.
     */
    public class LoginConfig {

        public long getLoginTimeout() {
            return loginTimeout.get();
        }

        public void setLoginTimeout(long timeout) {
            loginTimeout.set(timeout);
        }

        public boolean isSingleLogin() {
            return singleLogin.get();
        }

        public void setSingleLogin(boolean single) {
            singleLogin.set(single);
        }
    }
}
