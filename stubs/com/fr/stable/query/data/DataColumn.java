// Stand-in for the platform's selected column, optionally with a function ("distinct").
package com.fr.stable.query.data;

/**
 * Stand-in for the platform's selected column, optionally with a function ("distinct").
 */
public class DataColumn {

    public static final String DISTINCT = "distinct";

    private final String columnName;

    private final String function;

    public DataColumn(String columnName) {
        this(columnName, null);
    }

    public DataColumn(String columnName, String function) {
        this.columnName = columnName;
        this.function = function;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isDistinct() {
        return DISTINCT.equalsIgnoreCase(function);
    }
}
