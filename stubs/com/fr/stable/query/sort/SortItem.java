// Stand-in for the platform's sort order of one column.
package com.fr.stable.query.sort;

/**
 * Stand-in for the platform's sort order of one column.
 */
public class SortItem {

    private final String columnName;

    private final boolean desc;

    public SortItem(String columnName, boolean desc) {
        this.columnName = columnName;
        this.desc = desc;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return columnName + (desc ? " desc" : " asc");
    }
}
