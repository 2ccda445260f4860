// Stand-in for the platform's browser detection: which browser sent a request, from its User-Agent.
package com.fr.web;

import javax.servlet.http.HttpServletRequest;
import java.util.Locale;

/**
 * The kind of browser that sent a request, told from its User-Agent header.
 */
public enum Browser {
    EDGE,
    IE,
    CHROME,
    FIREFOX,
    SAFARI,
    OTHER;

    /**
     * The browser of the request; {@link #OTHER} when the User-Agent names none of the known ones.
     */
    public static Browser resolve(HttpServletRequest req) {
        String agent = req.getHeader("User-Agent");
        if (agent == null) {
            return OTHER;
        }
        String lower = agent.toLowerCase(Locale.ENGLISH);
        if (lower.contains("edg/") || lower.contains("edge/")) {
            return EDGE;
        }
        if (lower.contains("msie") || lower.contains("trident/")) {
            return IE;
        }
        if (lower.contains("firefox/")) {
            return FIREFOX;
        }
        if (lower.contains("chrome/") || lower.contains("crios/")) {
            return CHROME;
        }
        if (lower.contains("safari/")) {
            return SAFARI;
        }
        return OTHER;
    }
}
