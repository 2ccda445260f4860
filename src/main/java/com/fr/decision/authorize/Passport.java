package com.fr.decision.authorize;

/**
 * A way of checking a login's password (the platform's own users, an LDAP server, an HTTP
 * service, ...); markType names the way.
 */
public interface Passport {

    /**
     * The key that FSConfig stores and compares the configured passport under, and that Passports
     * uses to pick the bean maker.
     */
    String markType();

    /**
     * Whether the password is right for the user; the other passwords are those the user has in
     * other systems.
     */
    boolean checkTicket(String username, String oaPassword, String password, String alPassword);
}
