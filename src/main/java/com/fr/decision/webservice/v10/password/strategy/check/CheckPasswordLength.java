/*
 * Requires a password length, counted in UTF-16 chars, of at least the configured minimum, with
 * the minimum itself passing; applied only when length limiting is on.
 */
package com.fr.decision.webservice.v10.password.strategy.check;

import com.fr.decision.config.PasswordStrategyConfig;

public class CheckPasswordLength implements CheckPasswordStrengthProvider {

    @Override
    public boolean needCheck() {
        return PasswordStrategyConfig.getInstance().isPasswordLengthLimit();
    }

    @Override
    public boolean checkPassword(String password) {
        return password.length() >= PasswordStrategyConfig.getInstance().getPasswordLength();
    }
}
