/*
 * Reads the login token from a request, with each constant doing its own lookup in getToken; both
 * return the empty string, not null, when no token is found.
 */
package com.fr.decision.webservice.v10.login;

import com.fr.stable.StringUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Where a request carries its login token: the Authorization header ("Bearer token") or the
 * fine_auth_token cookie.
 */
public enum TokenResource {

    HEADER {
        @Override
        public String getToken(HttpServletRequest req) {
            String header = req.getHeader("Authorization");
            if (StringUtils.isEmpty(header)) {
                return StringUtils.EMPTY;
            }
            // Only the exact, case-sensitive "Bearer " prefix is stripped, so "Bearer abc " gives
            // "abc"; a header without that prefix, such as "abc", is used whole after trimming.
            return header.startsWith("Bearer ") ? header.substring("Bearer ".length()).trim() : header.trim();
        }
    },
    COOKIE {
        @Override
        public String getToken(HttpServletRequest req) {
            Cookie[] cookies = req.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if ("fine_auth_token".equals(cookie.getName())) {
                        return cookie.getValue();
                    }
                }
            }
            return StringUtils.EMPTY;
        }
    };

    public abstract String getToken(HttpServletRequest req);
}
