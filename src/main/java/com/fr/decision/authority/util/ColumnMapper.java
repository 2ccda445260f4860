package com.fr.decision.authority.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of a data class's fields as entity columns, used to turn a caller's query condition
 * on the data class into one on the entity. Fields not listed keep their names.
 */
public class ColumnMapper {

    private final Map<String, String> map;

    /**
     * @param pairs field name, column name, field name, column name, ...
     */
    public ColumnMapper(String... pairs) {
        Map<String, String> names = new HashMap<String, String>();
        // Stops at i + 1 < length, so a trailing field name without a column is ignored. A
        // repeated field name keeps the last column given.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            names.put(pairs[i], pairs[i + 1]);
        }
        // Unmodifiable, so callers of getMap cannot change the mapping.
        this.map = Collections.unmodifiableMap(names);
    }

    public Map<String, String> getMap() {
        return map;
    }
}
