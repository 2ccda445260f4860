package com.fr.decision.authority.tool;

import java.util.Locale;

/**
 * Makes the search alias of a name: the name in lower case with surrounding blanks removed, so
 * that a search on the alias ignores case. A null name has a null alias.
 */
public class AliasUtils {

    private AliasUtils() {
    }

    public static String getAlias(String name) {
        if (name == null) {
            return null;
        }
        // Locale.ROOT keeps the result the same whatever the default locale is. Under a Turkish
        // default, "I" would otherwise lower to a dotless i. For example, " Admin " gives "admin".
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
