// Stand-in for the platform's equality helpers, as the files call them.
package com.fr.stable;

import java.util.Arrays;

/**
 * Stand-in for the platform's equality helpers, as the files call them.
 */
public class AssistUtils {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashCode(Object... values) {
        return Arrays.hashCode(values);
    }
}
