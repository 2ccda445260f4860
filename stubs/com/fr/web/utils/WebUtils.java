// Stand-in for the platform's web helpers, as the files call them.
package com.fr.web.utils;

import com.fr.base.TemplateUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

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

    /**
     * Answers with the class path page at the path, each ${name} in it replaced by the parameter's
     * value (an empty text for a parameter not given), as UTF-8 HTML.
     */
    public static void writeOutTemplate(String path, HttpServletResponse res, Map<String, Object> param) throws Exception {
        String page = TemplateUtils.renderResource(path, param);
        res.setContentType("text/html;charset=UTF-8");
        res.getWriter().write(page);
        res.getWriter().flush();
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
