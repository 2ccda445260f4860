package com.fr.general;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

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

    /**
     * The build number: the "build" entry of the class path's com/fr/general/build.properties, or
     * an empty text when there is none.
     */
    public static String readBuildNO() {
        InputStream in = GeneralUtils.class.getResourceAsStream("/com/fr/general/build.properties");
        if (in == null) {
            return "";
        }
        Properties properties = new Properties();
        try {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
        return properties.getProperty("build", "");
    }
}
