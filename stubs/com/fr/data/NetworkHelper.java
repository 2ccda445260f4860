// Stand-in for the platform's request helper: tells the client's device from its User-Agent.
package com.fr.data;

import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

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
     * The request parameter that the page sent URL-encoded (UTF-8), decoded; null when absent. With
     * {@code checkHeader} a header of that name is taken when there is no such parameter. A value
     * that is not a valid encoding is given as it came.
     */
    public static String getHTTPRequestEncodeParameter(HttpServletRequest req, String name, boolean checkHeader) {
        String value = req.getParameter(name);
        if (value == null && checkHeader) {
            value = req.getHeader(name);
        }
        if (value == null || value.indexOf('%') < 0) {
            return value;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException e) {
            return value;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The address the client asked for, with its query.
     */
    public static String getOriginalURL(HttpServletRequest req) {
        StringBuffer url = req.getRequestURL();
        if (req.getQueryString() != null) {
            url.append('?').append(req.getQueryString());
        }
        return url.toString();
    }
}
