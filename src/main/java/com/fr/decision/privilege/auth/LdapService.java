/*
 * Checks a user's password by binding to the LDAP server of the configured LDAP passport through
 * JNDI. When a system account is set, connect first has findUserDN turn the login name into a full
 * entry name while bound as that account, then binds as that entry. Each step opens its context
 * with bind and closes it before returning. Any failure ends in false, never an exception.
 */
package com.fr.decision.privilege.auth;

import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.LdapPassport;
import com.fr.decision.config.FSConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import java.util.Hashtable;

/**
 * Checks a login against the LDAP server of the configured LDAP passport (through JNDI). With a
 * system account the user's entry is searched under the search base (by uid, sAMAccountName,
 * cn or mail) and bound with the password; without one the name itself is bound.
 */
public class LdapService {

    /**
     * Volatile so that a thread that skips the lock in getInstance sees a fully built object.
     */
    private static volatile LdapService instance;

    public static LdapService getInstance() {
        if (instance == null) {
            synchronized (LdapService.class) {
                if (instance == null) {
                    instance = new LdapService();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the server accepts the user's password.
     */
    public boolean connect(String username, String password) {
        Passport passport = FSConfig.getInstance().getPassport();
        // A passport of another kind, or an empty password, is refused before any connection is
        // opened.
        if (!(passport instanceof LdapPassport) || StringUtils.isEmpty(password)) {
            return false;
        }
        LdapPassport ldap = (LdapPassport) passport;
        try {
            String principal = username;
            // With a system account set, the given name is only a search key, and a name that
            // matches no entry fails the login.
            if (StringUtils.isNotEmpty(ldap.getLdapSystemName())) {
                principal = findUserDN(ldap, username);
                if (principal == null) {
                    return false;
                }
            }
            // The bind itself is the password check. The context only proves that it succeeded, so
            // it is closed at once.
            bind(ldap, principal, password).close();
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info("ldap login of {} refused: {}", username, e.getMessage());
            return false;
        }
    }

    private String findUserDN(LdapPassport ldap, String username) throws Exception {
        DirContext context = bind(ldap, ldap.getLdapSystemName(), ldap.getLdapSystemPassword());
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration<SearchResult> results = context.search(ldap.getLdapSearchBase(),
                    "(|(uid={0})(sAMAccountName={0})(cn={0})(mail={0}))", new Object[]{username}, controls);
            // When several entries match, only the first is used, for example one user's uid and
            // another user's cn.
            return results.hasMore() ? results.next().getNameInNamespace() : null;
        } finally {
            context.close();
        }
    }

    private DirContext bind(LdapPassport ldap, String principal, String password) throws Exception {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, ldap.getContextFactory());
        env.put(Context.PROVIDER_URL, ldap.getLdapUrl());
        env.put(Context.SECURITY_AUTHENTICATION, ldap.getAuthentication());
        env.put(Context.REFERRAL, ldap.getReferral());
        env.put(Context.SECURITY_PRINCIPAL, principal);
        // Hashtable takes no null values, so a null password is sent as an empty string.
        env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
        env.put("com.sun.jndi.ldap.connect.timeout", "5000");
        return new InitialDirContext(env);
    }
}
