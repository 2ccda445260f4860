/*
 * Reports whether a password contains at least one ASCII capital A–Z, a rule applied only when the
 * password strategy config enables it.
 */
package com.fr.decision.webservice.v10.password.strategy.check;

import com.fr.decision.config.PasswordStrategyConfig;

import java.util.regex.Pattern;

public class CheckPasswordIncludeCapitalLetters implements CheckPasswordStrengthProvider {

    @Override
    public boolean needCheck() {
        return PasswordStrategyConfig.getInstance().isIncludeCapitalLetters();
    }

    @Override
    public boolean checkPassword(String password) {
        return Pattern.compile("[A-Z]").matcher(password).find();
    }
}
