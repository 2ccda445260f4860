// Stand-in for the platform's browser detection (com.fr.web.Browser): from the User-Agent header.
package com.fr.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the browser a request came from, read off its User-Agent.
 */
public class Browser {

    private final String userAgent;

    private Browser(String userAgent) {
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    public static Browser resolve(HttpServletRequest req) {
        return new Browser(req == null ? null : req.getHeader("User-Agent"));
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Internet Explorer (MSIE or Trident).
     */
    public boolean isIE() {
        return userAgent.contains("MSIE") || userAgent.contains("Trident/");
    }
}
