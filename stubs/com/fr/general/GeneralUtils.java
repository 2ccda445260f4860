package com.fr.general;

/**
 * Stand-in for the platform's general helpers, as the files call them.
 */
public class GeneralUtils {

    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static Number objectToNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        String text = objectToString(value).trim();
        if (text.length() == 0) {
            return 0;
        }
        return text.contains(".") ? (Number) Double.valueOf(text) : (Number) Long.valueOf(text);
    }
}
