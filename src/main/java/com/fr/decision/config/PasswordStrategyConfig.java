/*
 * Persists the password strength and expiry rules as Conf holders with defaults, each read and
 * written through a getter/setter pair on the shared instance fetched from ConfigContext on first
 * use. The class only stores these values. It checks no password and validates no range, so a zero
 * or negative length, cycle or warning period is stored as given.
 */
package com.fr.decision.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 密码策略: the strength rules a new password must meet and the regular change (expiry) rules.
 * All rules are off by default.
 */
public class PasswordStrategyConfig extends DefaultConfiguration {

    /**
     * A switch kept apart from the length and character-class flags; setting it changes none of
     * them.
     */
    private Conf<Boolean> passwordStrengthLimit = Holders.simple(false);

    private Conf<Boolean> passwordLengthLimit = Holders.simple(false);

    /**
     * Default 6; kept while passwordLengthLimit is false, so turning the limit back on finds the
     * last length that was set.
     */
    private Conf<Integer> passwordLength = Holders.simple(6);

    /**
     * Numbers, lowercase letters, capital letters and symbols each have their own flag, and all
     * four default to false.
     */
    private Conf<Boolean> includeNumbers = Holders.simple(false);

    private Conf<Boolean> includeLowercaseLetters = Holders.simple(false);

    private Conf<Boolean> includeCapitalLetters = Holders.simple(false);

    private Conf<Boolean> includeSymbol = Holders.simple(false);

    private Conf<Boolean> passwordUpdateRegularly = Holders.simple(false);

    /**
     * Days a password stays valid after it was changed.
     */
    private Conf<Integer> updateCycle = Holders.simple(90);

    /**
     * The warning switch and its number of days are stored separately, so switching the warning
     * off keeps the day count.
     */
    private Conf<Boolean> updateEarlyWarning = Holders.simple(false);

    /**
     * Default 7; nothing here checks it against updateCycle, so a value larger than the cycle is
     * accepted.
     */
    private Conf<Integer> daysOfUpdateEarlyWarning = Holders.simple(7);

    private volatile static PasswordStrategyConfig config = null;

    public static PasswordStrategyConfig getInstance() {
        // Fetched from ConfigContext on the first call and cached in the volatile static
        // afterwards.
        if (config == null) {
            config = ConfigContext.getConfigInstance(PasswordStrategyConfig.class);
        }
        return config;
    }

    public boolean isPasswordStrengthLimit() {
        return passwordStrengthLimit.get();
    }

    public void setPasswordStrengthLimit(boolean passwordStrengthLimit) {
        this.passwordStrengthLimit.set(passwordStrengthLimit);
    }

    public boolean isPasswordLengthLimit() {
        return passwordLengthLimit.get();
    }

    public void setPasswordLengthLimit(boolean passwordLengthLimit) {
        this.passwordLengthLimit.set(passwordLengthLimit);
    }

    public int getPasswordLength() {
        return passwordLength.get();
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength.set(passwordLength);
    }

    public boolean isIncludeNumbers() {
        return includeNumbers.get();
    }

    public void setIncludeNumbers(boolean includeNumbers) {
        this.includeNumbers.set(includeNumbers);
    }

    public boolean isIncludeLowercaseLetters() {
        return includeLowercaseLetters.get();
    }

    public void setIncludeLowercaseLetters(boolean includeLowercaseLetters) {
        this.includeLowercaseLetters.set(includeLowercaseLetters);
    }

    public boolean isIncludeCapitalLetters() {
        return includeCapitalLetters.get();
    }

    public void setIncludeCapitalLetters(boolean includeCapitalLetters) {
        this.includeCapitalLetters.set(includeCapitalLetters);
    }

    public boolean isIncludeSymbol() {
        return includeSymbol.get();
    }

    public void setIncludeSymbol(boolean includeSymbol) {
        this.includeSymbol.set(includeSymbol);
    }

    public boolean isPasswordUpdateRegularly() {
        return passwordUpdateRegularly.get();
    }

    public void setPasswordUpdateRegularly(boolean passwordUpdateRegularly) {
        this.passwordUpdateRegularly.set(passwordUpdateRegularly);
    }

    public int getUpdateCycle() {
        return updateCycle.get();
    }

    public void setUpdateCycle(int updateCycle) {
        // Stored without a range check; the default cycle is 90 days.
        this.updateCycle.set(updateCycle);
    }

    public boolean isUpdateEarlyWarning() {
        return updateEarlyWarning.get();
    }

    public void setUpdateEarlyWarning(boolean updateEarlyWarning) {
        this.updateEarlyWarning.set(updateEarlyWarning);
    }

    public int getDaysOfUpdateEarlyWarning() {
        return daysOfUpdateEarlyWarning.get();
    }

    public void setDaysOfUpdateEarlyWarning(int daysOfUpdateEarlyWarning) {
        this.daysOfUpdateEarlyWarning.set(daysOfUpdateEarlyWarning);
    }
}
