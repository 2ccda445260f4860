// Stand-in for the platform's template text renderer.
package com.fr.base;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's text renderer: puts the values of the ${name} parameters in a text
 * (a name without a value becomes an empty text); fineServletURL is the servlet path of the
 * decision app.
 */
public class TemplateUtils {

    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

    private static final Map<String, String> VALUES = new HashMap<String, String>();

    static {
        VALUES.put("fineServletURL", "/webroot/decision");
    }

    public static String render(String text) {
        return render(text, VALUES);
    }

    public static String render(String text, Map<String, ?> values) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PARAMETER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object value = values == null ? null : values.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The class path text at the path (UTF-8) with the values put in.
     */
    public static String renderResource(String path, Map<String, ?> values) throws IOException {
        InputStream in = TemplateUtils.class.getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("page template not found: " + path);
        }
        try {
            return render(new String(in.readAllBytes(), StandardCharsets.UTF_8), values);
        } finally {
            in.close();
        }
    }
}
