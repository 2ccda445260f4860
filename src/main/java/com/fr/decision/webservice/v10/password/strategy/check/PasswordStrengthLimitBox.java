package com.fr.decision.webservice.v10.password.strategy.check;

/**
 * The strength rules of the password strategy; a password passes when it meets every rule that
 * is switched on.
 */
public class PasswordStrengthLimitBox {

    private static final CheckPasswordStrengthProvider[] CHECKS = new CheckPasswordStrengthProvider[]{
            new CheckPasswordLength(),
            new CheckPasswordIncludeNumbers(),
            new CheckPasswordIncludeLowercaseLetters(),
            new CheckPasswordIncludeCapitalLetters(),
            new CheckPasswordIncludeSymbol()
    };

    private PasswordStrengthLimitBox() {
    }

    public static boolean checkPasswordStrength(String password) {
        // A null password is checked as an empty one, so no rule has to handle null.
        String value = password == null ? "" : password;
        for (CheckPasswordStrengthProvider check : CHECKS) {
            // Rules switched off are skipped and the first failing rule ends the check; with every
            // rule off, any password passes.
            if (check.needCheck() && !check.checkPassword(value)) {
                return false;
            }
        }
        return true;
    }
}
