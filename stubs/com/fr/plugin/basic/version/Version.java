// Stand-in for the platform's plug-in version: dotted numbers compared part by part.
package com.fr.plugin.basic.version;

import com.fr.general.GeneralUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a version: the dotted numbers of a text such as "10.0.3" (anything after the
 * numbers, such as "-SNAPSHOT", is left out), compared part by part, a missing part counting as 0.
 */
public class Version implements Comparable<Version> {

    private static final Pattern NUMBERS = Pattern.compile("\\d+(\\.\\d+)*");

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    /**
     * The version of the first dotted numbers in the text; no parts when it has none.
     */
    public static Version create(String text) {
        Matcher matcher = NUMBERS.matcher(text == null ? "" : text);
        if (!matcher.find()) {
            return new Version(new int[0]);
        }
        String[] items = matcher.group().split("\\.");
        int[] parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            parts[i] = Integer.parseInt(items[i]);
        }
        return new Version(parts);
    }

    /**
     * The version of the running platform, read from its build number.
     */
    public static Version currentEnvVersion() {
        return create(GeneralUtils.readBuildNO());
    }

    /**
     * Whether this version starts with the parts of the other, e.g. 10.0.3 starts with 10.0.
     */
    public boolean startsWith(Version other) {
        if (other.parts.length > parts.length) {
            return false;
        }
        for (int i = 0; i < other.parts.length; i++) {
            if (parts[i] != other.parts[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        List<String> items = new ArrayList<String>();
        for (int part : parts) {
            items.add(String.valueOf(part));
        }
        return String.join(".", items);
    }
}
