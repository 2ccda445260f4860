/*
 * Reports whether a password contains any character outside ASCII letters and digits, so spaces
 * and non-ASCII letters count as symbols; applied only when configured.
 */
package com.fr.decision.webservice.v10.password.strategy.check;

import com.fr.decision.config.PasswordStrategyConfig;

import java.util.regex.Pattern;

public class CheckPasswordIncludeSymbol implements CheckPasswordStrengthProvider {

    private static final String regEx = "[^a-zA-Z0-9]+";

    @Override
    public boolean needCheck() {
        return PasswordStrategyConfig.getInstance().isIncludeSymbol();
    }

    @Override
    public boolean checkPassword(String password) {
        return Pattern.compile(regEx).matcher(password).find();
    }
}
