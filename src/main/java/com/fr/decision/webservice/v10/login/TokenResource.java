package com.fr.decision.webservice.v10.login;

/**
 * Where a request carries its login token: in the login cookie or in the Authorization header.
 */
public enum TokenResource {
    COOKIE,
    HEADER
}
