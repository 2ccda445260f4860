/*
 * Fills %s, %n and %o placeholders, in either case, in order from args. %n inserts the value as
 * is, %s wraps it in double quotes and %o wraps it in braces.
 */
package com.fr.decision.base.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtil {
    private static final Pattern pattern = Pattern.compile("%[sSnNoO]");

    public static String format(String str, Object ...args) {
        if (args == null) {
            return str;
        }
        
        StringBuffer sb = new StringBuffer();
        int i = 0;
        Matcher m = pattern.matcher(str);
        // Stops when args run out and leaves later placeholders as literal text; e.g.
        // format("%s=%n", "k") gives "k" in quotes followed by =%n. quoteReplacement keeps $ and
        // backslashes in values literal.
        while (m.find() && i < args.length) {
            String sign = m.group();
            if ("%n".equals(sign.toLowerCase())) {
                m.appendReplacement(sb, Matcher.quoteReplacement(args[i++] + ""));
            } else if ("%s".equals(sign.toLowerCase())) {
                m.appendReplacement(sb, Matcher.quoteReplacement("\"" + args[i++] + "\""));
            } else if ("%o".equals(sign.toLowerCase())) {
                m.appendReplacement(sb, Matcher.quoteReplacement("{" + args[i++] + "}"));
            }
        }
        m.appendTail(sb);

        return sb.toString();
    }
}
