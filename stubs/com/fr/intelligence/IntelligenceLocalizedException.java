// Stand-in for the platform's exception whose text is a locale key, rendered in the client's locale by {@link #toLocaleVal(Locale)}.
package com.fr.intelligence;

import com.fr.locale.InterProviderFactory;

import java.util.Locale;

/**
 * Stand-in for the platform's exception whose text is a locale key, rendered in the client's
 * locale by {@link #toLocaleVal(Locale)}.
 */
public abstract class IntelligenceLocalizedException extends IntelligenceRuntimeException {

    private String localeKey;

    public IntelligenceLocalizedException(String message) {
        super(message);
    }

    public IntelligenceLocalizedException(String message, String localeKey) {
        super(message);
        this.localeKey = localeKey;
    }

    public String toLocaleVal(Locale locale) {
        if (localeKey == null) {
            return getMessage();
        }
        return InterProviderFactory.getProvider().getLocText(localeKey, locale);
    }
}
