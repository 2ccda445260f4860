/*
 * Reports whether a password contains at least one ASCII lowercase a–z, a rule applied only when
 * the password strategy config turns it on.
 */
package com.fr.decision.webservice.v10.password.strategy.check;

import com.fr.decision.config.PasswordStrategyConfig;

import java.util.regex.Pattern;

public class CheckPasswordIncludeLowercaseLetters implements CheckPasswordStrengthProvider {

    @Override
    public boolean needCheck() {
        return PasswordStrategyConfig.getInstance().isIncludeLowercaseLetters();
    }

    @Override
    public boolean checkPassword(String password) {
        return Pattern.compile("[a-z]").matcher(password).find();
    }
}
