// Stand-in for the platform's locale texts: the text of a key from the properties bundle {@code com/fr/decision/locale/decision} where it has one, else the key itself; arguments are put in with {...
package com.fr.locale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the platform's locale texts: the text of a key from the properties bundle
 * {@code com/fr/decision/locale/decision} where it has one, else the key itself; arguments are put
 * in with {@link MessageFormat} ("{0}", "{1}", ...).
 */
public class InterProvider {

    private static final String BUNDLE = "com/fr/decision/locale/decision";

    public String getLocText(String key) {
        return getLocText(Locale.getDefault(), key);
    }

    public String getLocText(String key, Locale locale) {
        return getLocText(locale, key);
    }

    public String getLocText(String key, String... args) {
        return getLocText(Locale.getDefault(), key, args);
    }

    public String getLocText(Locale locale, String key, String... args) {
        String text = key;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale);
            if (key != null && bundle.containsKey(key)) {
                text = bundle.getString(key);
            }
        } catch (MissingResourceException ignore) {
            // no bundle for this locale: the key stands for its text
        }
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text, (Object[]) args);
    }
}
