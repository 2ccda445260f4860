// Stand-in for the platform's web helpers, as the files call them.
package com.fr.web.utils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the platform's web helpers, as the files call them.
 */
public class WebUtils {

    /**
     * The locale the client asked for (Accept-Language), else this machine's.
     */
    public static Locale getLocale(HttpServletRequest req) {
        if (req == null || req.getHeader("Accept-Language") == null) {
            return Locale.getDefault();
        }
        return req.getLocale();
    }

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }
}
