/*
 * Stores LDAP connection settings as Conf-backed values and verifies logins. The defaults are
 * simple authentication, the JDK's LDAP context factory and following referrals. checkTicket
 * rejects an empty oaPassword, appends the configured principal suffix to the username, and hands
 * the pair to the shared LdapService. The system password is kept encrypted through
 * SecurityToolbox and decrypted when read. equals and hashCode compare the settings, reading that
 * password through its decrypting getter.
 */
package com.fr.decision.authorize.impl;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.decision.privilege.auth.LdapService;
import com.fr.general.ComparatorUtils;
import com.fr.security.SecurityToolbox;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

/**
 * ldap 配置信息
 */
public class LdapPassport extends AbstractPassport {
    private static final String AUTH_SIMPLE = "simple";
    private static final String REFERRAL_FOLLOW = "follow";
    /**
     * JNDI context factory class name for LDAP that ships with the JDK.
     */
    private static final String SUN_DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    private Conf<String> ldapUrl = Holders.simple("");
    private Conf<String> ldapSearchBase = Holders.simple("");
    private Conf<Boolean> retrieveLocAsBaseDN = Holders.simple(true);
    private Conf<String> authentication = Holders.simple(AUTH_SIMPLE);
    private Conf<String> contextFactory = Holders.simple(SUN_DEFAULT_CONTEXT_FACTORY);
    private Conf<String> referral = Holders.simple(REFERRAL_FOLLOW);
    private Conf<String> principalSuffix = Holders.simple("");
    private Conf<String> ldapSystemName = Holders.simple("");
    /**
     * Holds only the encrypted form; go through the getter and setter, which decrypt and encrypt
     * it.
     */
    private Conf<String> ldapSystemPassword = Holders.simple("");

    public LdapPassport() {
    }

    public String getLdapUrl() {
        return ldapUrl.get();
    }

    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl.set(ldapUrl);
    }

    public String getLdapSearchBase() {
        return ldapSearchBase.get();
    }

    public void setLdapSearchBase(String ldapSearchBase) {
        this.ldapSearchBase.set(ldapSearchBase);
    }

    public String getAuthentication() {
        return authentication.get();
    }

    public void setAuthentication(String authentication) {
        this.authentication.set(authentication);
    }

    public String getContextFactory() {
        return contextFactory.get();
    }

    public void setContextFactory(String contextFactory) {
        this.contextFactory.set(contextFactory);
    }

    public String getReferral() {
        return referral.get();
    }

    public void setReferral(String referral) {
        this.referral.set(referral);
    }

    public String getPrincipalSuffix() {
        return principalSuffix.get();
    }

    public void setPrincipalSuffix(String principalSuffix) {
        this.principalSuffix.set(principalSuffix);
    }

    public String getLdapSystemName() {
        return ldapSystemName.get();
    }

    public void setLdapSystemName(String ldapSystemName) {
        this.ldapSystemName.set(ldapSystemName);
    }

    /**
     * An unset password reads as null rather than as an empty string; any other stored value is
     * decrypted before being returned.
     */
    public String getLdapSystemPassword() {
        return StringUtils.isEmpty(ldapSystemPassword.get())
                ? null : SecurityToolbox.decrypt(ldapSystemPassword.get());
    }

    /**
     * The argument is encrypted before storing, so the value passed in here is never kept as
     * plaintext in the Conf.
     */
    public void setLdapSystemPassword(String ldapSystemPassword) {
        this.ldapSystemPassword.set(SecurityToolbox.encrypt(ldapSystemPassword));
    }

    public boolean isRetrieveLocAsBaseDN() {
        return retrieveLocAsBaseDN.get();
    }

    public void setRetrieveLocAsBaseDN(boolean retrieveLocAsBaseDN) {
        this.retrieveLocAsBaseDN.set(retrieveLocAsBaseDN);
    }

    @Override
    public boolean checkTicket(String username, String oaPassword, String password, String alPassword) {
        // An empty password returns false without contacting LDAP. An LDAP simple bind with an
        // empty password can succeed as an unauthenticated bind, so it must not count as a login.
        if (StringUtils.isEmpty(oaPassword)) {
            return false;
        }
        if (StringUtils.isNotEmpty(principalSuffix.get())) {
            username = username + principalSuffix.get();
        }
        // Only username and password are passed to the LdapService singleton; this instance's URL
        // and other settings are not handed over in this call.
        return LdapService.getInstance().connect(username, oaPassword);
    }

    @Override
    public String markType() {
        return "ldap";
    }

    /**
     * The Conf holders are cloned, so the copy's settings can change without affecting this one.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException {
        LdapPassport cloned = (LdapPassport) super.clone();
        cloned.ldapUrl = (Conf<String>) ldapUrl.clone();
        cloned.ldapSearchBase = (Conf<String>) ldapSearchBase.clone();
        cloned.retrieveLocAsBaseDN = (Conf<Boolean>) retrieveLocAsBaseDN.clone();
        cloned.authentication = (Conf<String>) authentication.clone();
        cloned.contextFactory = (Conf<String>) contextFactory.clone();
        cloned.referral = (Conf<String>) referral.clone();
        cloned.principalSuffix = (Conf<String>) principalSuffix.clone();
        cloned.ldapSystemName = (Conf<String>) ldapSystemName.clone();
        cloned.ldapSystemPassword = (Conf<String>) ldapSystemPassword.clone();
        return cloned;
    }

    /**
     * principalSuffix is left out here although equals compares it. This keeps the hash contract,
     * because every hashed field is also compared in equals. The password is decrypted on each
     * call.
     */
    @Override
    public int hashCode() {
        return AssistUtils.hashCode(ldapUrl.get(), ldapSearchBase.get(), ldapSystemName.get(), getLdapSystemPassword(), referral.get(), retrieveLocAsBaseDN.get(), authentication.get(), contextFactory.get());
    }

    /**
     * Compares every setting, using the decrypted system password rather than the stored encrypted
     * text.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LdapPassport)) {
            return false;
        }
        LdapPassport target = (LdapPassport) obj;

        return ComparatorUtils.equals(target.getPrincipalSuffix(), getPrincipalSuffix())
                && target.isRetrieveLocAsBaseDN() == isRetrieveLocAsBaseDN()
                && ComparatorUtils.equals(target.getReferral(), getReferral())
                && ComparatorUtils.equals(target.getLdapUrl(), getLdapUrl())
                && ComparatorUtils.equals(target.getContextFactory(), getContextFactory())
                && ComparatorUtils.equals(target.getAuthentication(), getAuthentication())
                && ComparatorUtils.equals(target.getLdapSystemName(), getLdapSystemName())
                && ComparatorUtils.equals(target.getLdapSearchBase(), getLdapSearchBase())
                && ComparatorUtils.equals(target.getLdapSystemPassword(), getLdapSystemPassword());
    }
}
