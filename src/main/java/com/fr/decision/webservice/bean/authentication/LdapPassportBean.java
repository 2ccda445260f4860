/*
 * Carries the LDAP passport settings between the pages and the stored configuration. The
 * constructor copies a passport's fields into the bean, and createPassport copies them back into a
 * new LdapPassport. The system password is never copied out as stored: the constructor turns any
 * non-empty one into the mask. When the value sent back passes WebServiceUtils.isDefaultPassword
 * and the saved FSConfig passport is an LDAP one, createPassport takes the saved password instead.
 * A caller builds the bean from a passport to show it, and calls createPassport on the bean the
 * page returns to save it.
 */
package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.LdapPassport;
import com.fr.decision.config.FSConfig;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.stable.StringUtils;

/**
 * The LDAP authentication as the pages show and set it: the server and search settings; a saved
 * system password is shown as the mask, and the mask sent back keeps the saved password.
 */
public class LdapPassportBean extends PassportBean<LdapPassport> {

    private static final long serialVersionUID = 1L;

    /**
     * Shown in place of a stored system password; it is a fixed string, so its length says nothing
     * about the real one.
     */
    private static final String PASSWORD_MASK = "********";

    private String ldapUrl;
    private String ldapSearchBase;
    private boolean retrieveLocAsBaseDN;
    private String authentication;
    private String contextFactory;
    private String referral;
    private String principalSuffix;
    private String ldapSystemName;
    private String ldapSystemPassword;

    /**
     * Starts from the settings of a fresh LdapPassport, so a new bean carries the same defaults as
     * that passport.
     */
    public LdapPassportBean() {
        this(new LdapPassport());
    }

    public LdapPassportBean(LdapPassport passport) {
        setType(passport.markType());
        ldapUrl = passport.getLdapUrl();
        ldapSearchBase = passport.getLdapSearchBase();
        retrieveLocAsBaseDN = passport.isRetrieveLocAsBaseDN();
        authentication = passport.getAuthentication();
        contextFactory = passport.getContextFactory();
        referral = passport.getReferral();
        principalSuffix = passport.getPrincipalSuffix();
        ldapSystemName = passport.getLdapSystemName();
        // An empty stored password stays empty, so the page can tell no password from a password
        // that is set; any other stored password becomes the mask.
        ldapSystemPassword = StringUtils.isEmpty(passport.getLdapSystemPassword()) ? StringUtils.EMPTY : PASSWORD_MASK;
    }

    public String getLdapUrl() {
        return ldapUrl;
    }

    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl = ldapUrl;
    }

    public String getLdapSearchBase() {
        return ldapSearchBase;
    }

    public void setLdapSearchBase(String ldapSearchBase) {
        this.ldapSearchBase = ldapSearchBase;
    }

    public boolean isRetrieveLocAsBaseDN() {
        return retrieveLocAsBaseDN;
    }

    public void setRetrieveLocAsBaseDN(boolean retrieveLocAsBaseDN) {
        this.retrieveLocAsBaseDN = retrieveLocAsBaseDN;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getContextFactory() {
        return contextFactory;
    }

    public void setContextFactory(String contextFactory) {
        this.contextFactory = contextFactory;
    }

    public String getReferral() {
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public String getPrincipalSuffix() {
        return principalSuffix;
    }

    public void setPrincipalSuffix(String principalSuffix) {
        this.principalSuffix = principalSuffix;
    }

    public String getLdapSystemName() {
        return ldapSystemName;
    }

    public void setLdapSystemName(String ldapSystemName) {
        this.ldapSystemName = ldapSystemName;
    }

    public String getLdapSystemPassword() {
        return ldapSystemPassword;
    }

    public void setLdapSystemPassword(String ldapSystemPassword) {
        this.ldapSystemPassword = ldapSystemPassword;
    }

    @Override
    public LdapPassport createPassport() {
        LdapPassport passport = new LdapPassport();
        passport.setLdapUrl(ldapUrl);
        passport.setLdapSearchBase(ldapSearchBase);
        passport.setRetrieveLocAsBaseDN(retrieveLocAsBaseDN);
        passport.setAuthentication(authentication);
        passport.setContextFactory(contextFactory);
        passport.setReferral(referral);
        passport.setPrincipalSuffix(principalSuffix);
        passport.setLdapSystemName(ldapSystemName);
        // Read when this method runs, so the password kept is the one saved at save time, not when
        // the bean was built.
        Passport saved = FSConfig.getInstance().getPassport();
        // Example: if isDefaultPassword accepts the value the page returned and an LdapPassport is
        // saved, kept is true and the saved password is copied over; if an HTTP passport is saved,
        // kept is false and the value sent back is stored as given.
        boolean kept = WebServiceUtils.isDefaultPassword(ldapSystemPassword) && saved instanceof LdapPassport;
        passport.setLdapSystemPassword(kept ? ((LdapPassport) saved).getLdapSystemPassword() : ldapSystemPassword);
        return passport;
    }
}
