// Stand-in for the platform's template text renderer.
package com.fr.base;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's text renderer: puts the values of the ${name} parameters in a text;
 * fineServletURL is the servlet path of the decision app.
 */
public class TemplateUtils {

    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

    private static final Map<String, String> VALUES = new HashMap<String, String>();

    static {
        VALUES.put("fineServletURL", "/webroot/decision");
    }

    public static String render(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PARAMETER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = VALUES.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
