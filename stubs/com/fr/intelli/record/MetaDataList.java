// Stand-in for the platform's query result of the metrics store: rows with their column names.
package com.fr.intelli.record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a metrics query result: the column names, the rows (one value per column) and the
 * total count of matching records.
 */
public class MetaDataList {

    private final List<String> columns;

    private final List<Object[]> rows;

    private final long totalCount;

    public MetaDataList(List<String> columns, List<Object[]> rows, long totalCount) {
        this.columns = Collections.unmodifiableList(new ArrayList<String>(columns));
        this.rows = rows;
        this.totalCount = totalCount;
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public long getTotalCount() {
        return totalCount;
    }
}
