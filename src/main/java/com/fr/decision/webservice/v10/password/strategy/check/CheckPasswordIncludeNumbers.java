/*
 * Reports whether a password contains at least one ASCII digit 0–9, a rule applied only when the
 * password strategy config turns it on.
 */
package com.fr.decision.webservice.v10.password.strategy.check;

import com.fr.decision.config.PasswordStrategyConfig;

import java.util.regex.Pattern;

public class CheckPasswordIncludeNumbers implements CheckPasswordStrengthProvider {

    @Override
    public boolean needCheck() {
        return PasswordStrategyConfig.getInstance().isIncludeNumbers();
    }

    @Override
    public boolean checkPassword(String password) {
        return Pattern.compile("[0-9]").matcher(password).find();
    }
}
