/*
 * Holds two mail-reminder flags, one for new users and one for password resets, each in a Conf
 * holder with a plain getter and setter. Both start false, so no reminder is switched on until a
 * setter stores true. getInstance fetches the instance from ConfigContext once and caches it.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 用户提醒: whether a user gets a mail after being added and after a password reset.
 */
public class UserRemindConfig extends DefaultConfiguration {

    private Conf<Boolean> emailRemindAfterAddUser = Holders.simple(false);

    private Conf<Boolean> emailRemindAfterResetPassword = Holders.simple(false);

    /**
     * The cached instance; it stays null until the first getInstance call.
     */
    private volatile static UserRemindConfig config = null;

    public static UserRemindConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(UserRemindConfig.class);
        }
        return config;
    }

    public boolean isEmailRemindAfterAddUser() {
        return emailRemindAfterAddUser.get();
    }

    public void setEmailRemindAfterAddUser(boolean emailRemindAfterAddUser) {
        this.emailRemindAfterAddUser.set(emailRemindAfterAddUser);
    }

    public boolean isEmailRemindAfterResetPassword() {
        return emailRemindAfterResetPassword.get();
    }

    public void setEmailRemindAfterResetPassword(boolean emailRemindAfterResetPassword) {
        this.emailRemindAfterResetPassword.set(emailRemindAfterResetPassword);
    }
}
