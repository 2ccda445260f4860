package com.fr.decision.webservice.v10.password.strategy.check;

/**
 * One strength rule of the password strategy.
 */
public interface CheckPasswordStrengthProvider {

    /**
     * Whether the rule is switched on.
     */
    boolean needCheck();

    /**
     * Whether the password meets the rule.
     */
    boolean checkPassword(String password);
}
