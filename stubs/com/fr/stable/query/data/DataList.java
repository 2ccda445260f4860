// Stand-in for the platform's page of query results with the total count of matching rows.
package com.fr.stable.query.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's page of query results with the total count of matching rows.
 */
public class DataList<T> {

    private List<T> list = new ArrayList<T>();

    private long totalCount;

    public DataList<T> list(List<T> list) {
        this.list = list;
        return this;
    }

    public DataList<T> totalCount(long totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isEmpty() {
        return getList() == null || getList().isEmpty();
    }
}
