// Stand-in for the platform's path and join helpers, as the files call them.
package com.fr.stable;

import java.util.Collection;

/**
 * Stand-in for the platform's path and join helpers, as the files call them.
 */
public class StableUtils {

    /**
     * Joins path parts with single slashes.
     */
    public static String pathJoin(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            if (path == null || path.length() == 0) {
                continue;
            }
            String part = path.replace('\\', '/');
            if (sb.length() > 0) {
                boolean endSlash = sb.charAt(sb.length() - 1) == '/';
                boolean startSlash = part.startsWith("/");
                if (endSlash && startSlash) {
                    part = part.substring(1);
                } else if (!endSlash && !startSlash) {
                    sb.append('/');
                }
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; items != null && i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    public static String join(Collection<?> items, String separator) {
        return join(items == null ? null : items.toArray(), separator);
    }
}
