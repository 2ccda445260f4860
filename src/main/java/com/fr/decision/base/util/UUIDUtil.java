/*
 * Returns a random UUID in its standard hyphenated 36-character text form.
 */
package com.fr.decision.base.util;

import java.util.UUID;

public class UUIDUtil {
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
