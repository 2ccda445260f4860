/*
 * Builds a two-way name lookup from an argument list read as pairs, first name to second, skipping
 * pairs whose two names are equal.
 */
package com.fr.decision.base.data;

import java.util.HashMap;
import java.util.Map;

public class ColumnMapper {
    private Map<String, String> map = new HashMap<>();
    private Map<String, String> reverseMap = new HashMap<>();

    public ColumnMapper(String... columnNames) {
        // A null or odd-length list leaves both maps empty; e.g. ("a","b","c","c") maps a to b and
        // b back to a only.
        if (columnNames == null || columnNames.length % 2 != 0) {
            return;
        }
        for (int i = 0; i < columnNames.length; i += 2) {
            if (!columnNames[i].equals(columnNames[i + 1])) {
                map.put(columnNames[i], columnNames[i + 1]);
                reverseMap.put(columnNames[i + 1], columnNames[i]);
            }
        }
    }

    public Map<String, String> getMap() {
        return map;
    }

    public Map<String, String> getReverseMap() {
        return reverseMap;
    }
}
