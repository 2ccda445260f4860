package com.fr.decision.security;

import com.fr.script.Calculator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the watermark shows. DEFAULT shows the visiting user's name and the date; FORMULA shows the
 * saved text with its ${name} parameters replaced by the values of the request's calculator
 * (see WatermarkNamespace).
 */
public enum WatermarkTextType {

    DEFAULT(0) {
        @Override
        public String generateWaterMarkText(Calculator calculator, String text) {
            // DEFAULT ignores the saved text and always renders its own.
            return render(DEFAULT_TEXT, calculator);
        }
    },

    FORMULA(1) {
        @Override
        public String generateWaterMarkText(Calculator calculator, String text) {
            return render(text, calculator);
        }
    };

    private static final String DEFAULT_TEXT = "${fine_username} ${fine_date}";

    /**
     * Matches ${name} where the name holds no }. Group 1 is the name, trimmed before lookup.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

    private final int value;

    WatermarkTextType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The type of the value; an unknown value is the default type.
     */
    public static WatermarkTextType parse(int value) {
        for (WatermarkTextType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Values stored by an unknown or later type read back as DEFAULT rather than failing.
        return DEFAULT;
    }

    /**
     * The text shown for a request whose values the calculator holds.
     */
    public abstract String generateWaterMarkText(Calculator calculator, String text);

    private static String render(String text, Calculator calculator) {
        // A null text renders as empty.
        if (text == null) {
            return "";
        }
        Matcher matcher = PARAMETER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // A name the calculator has no value for is replaced by an empty string.
            Object value = calculator.get(matcher.group(1).trim());
            // quoteReplacement keeps $ and \ in a value from being read as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(result);
        // The trim removes spaces left by empty values. For example, "u1" with no date gives "u1",
        // not "u1 ".
        return result.toString().trim();
    }
}
