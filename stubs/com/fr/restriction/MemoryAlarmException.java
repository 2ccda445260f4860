// Stand-in for the platform's refusal of a request while memory use is past its limit; carries the locale key of the warning.
package com.fr.restriction;

/**
 * Stand-in for the platform's refusal of a request while memory use is past its limit; carries the
 * locale key of the warning.
 */
public class MemoryAlarmException extends RuntimeException {

    private final String localeKey;

    public MemoryAlarmException(String localeKey) {
        super(localeKey);
        this.localeKey = localeKey;
    }

    public String getLocaleKey() {
        return localeKey;
    }
}
