// Stand-in for the platform's web helpers, as the files call them.
package com.fr.web.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

    /**
     * Answers with the status and a small page that shows the message and closes itself (the
     * answer to an upload made from a hidden frame or a pop-up).
     */
    public static void flushFailureMessageAutoClose(HttpServletRequest req, HttpServletResponse res, int status, String message) throws IOException {
        res.setStatus(status);
        res.setContentType("text/html;charset=UTF-8");
        String text = message == null ? "" : message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        PrintWriter writer = res.getWriter();
        writer.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body><p>" + text
                + "</p><script type=\"text/javascript\">setTimeout(function(){window.close();}, 3000);</script></body></html>");
        writer.flush();
    }
}
