package com.fr.data;

import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the platform's request helper: tells the client's device from its User-Agent.
 */
public class NetworkHelper {

    public static Device getDevice(HttpServletRequest req) {
        String agent = req.getHeader("User-Agent");
        if (agent == null) {
            return Device.PC;
        }
        String lower = agent.toLowerCase();
        if (lower.contains("ipad") || lower.contains("tablet")) {
            return Device.PAD;
        }
        if (lower.contains("mobile") || lower.contains("android") || lower.contains("iphone")) {
            return Device.PHONE;
        }
        return Device.PC;
    }

    /**
     * The address the client asked for, with its query string.
     */
    public static String getOriginalURL(HttpServletRequest req) {
        StringBuffer url = req.getRequestURL();
        if (req.getQueryString() != null) {
            url.append('?').append(req.getQueryString());
        }
        return url.toString();
    }
}
