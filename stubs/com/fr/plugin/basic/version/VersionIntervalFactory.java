// Stand-in for the platform's version interval parser: reads a plug-in's environment version.
package com.fr.plugin.basic.version;

/**
 * Stand-in for the parser of environment versions. A text is either an interval such as
 * "[10.0,11.0)" or "[10.0,)" (square bracket: the bound belongs to it, round bracket: it does not,
 * an empty bound: no bound), or a plain version such as "10.0", which holds every version that
 * starts with it (10.0, 10.0.3, not 10.1). An empty text holds every version; "*" as well.
 */
public class VersionIntervalFactory {

    public static VersionInterval create(String text) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty() || "*".equals(value)) {
            return new VersionInterval(null, true, null, true, null);
        }
        char first = value.charAt(0);
        char last = value.charAt(value.length() - 1);
        if ((first == '[' || first == '(') && (last == ']' || last == ')') && value.indexOf(',') > 0) {
            String inner = value.substring(1, value.length() - 1);
            int comma = inner.indexOf(',');
            String low = inner.substring(0, comma).trim();
            String high = inner.substring(comma + 1).trim();
            return new VersionInterval(low.isEmpty() ? null : Version.create(low), first == '[',
                    high.isEmpty() ? null : Version.create(high), last == ']', null);
        }
        return new VersionInterval(null, true, null, true, Version.create(value));
    }
}
