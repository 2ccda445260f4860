// Stand-in for the platform's general context: the server's locale.
package com.fr.general;

import java.util.Locale;

/**
 * The server's general settings: its locale is the JVM's default locale.
 */
public class GeneralContext {

    private GeneralContext() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
