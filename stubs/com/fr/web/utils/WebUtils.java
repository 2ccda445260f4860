// Stand-in for the platform's web helpers, as the files call them.
package com.fr.web.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the platform's web helpers, as the files call them.
 */
public class WebUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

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
        InputStream in = WebUtils.class.getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("page template not found: " + path);
        }
        String template;
        try {
            template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer page = new StringBuffer();
        while (matcher.find()) {
            Object value = param == null ? null : param.get(matcher.group(1));
            matcher.appendReplacement(page, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(page);
        res.setContentType("text/html;charset=UTF-8");
        res.getWriter().write(page.toString());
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
