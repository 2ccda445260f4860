// Stand-in for the platform's web context of a report session: who opened it and from where.
package com.fr.stable.web;

/**
 * Stand-in for the web context of a report session: the user who opened it and the address the
 * request came from.
 */
public interface WebContextProvider {

    String getUserName();

    String getAddress();
}
