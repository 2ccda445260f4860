// Stand-in for the platform's query condition: restrictions that all must hold (the children of {@link #getRestriction()}), sort items, and paging by skip and count (a count of zero or less means...
package com.fr.stable.query.condition;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.sort.SortItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's query condition: restrictions that all must hold (the children of
 * {@link #getRestriction()}), sort items, and paging by skip and count (a count of zero or less
 * means no limit).
 */
public class QueryCondition {

    private List<Restriction> restrictions = new ArrayList<Restriction>();

    private List<SortItem> sortList = new ArrayList<SortItem>();

    private long skip = 0;

    private long count = -1;

    public QueryCondition addRestriction(Restriction restriction) {
        if (restriction != null) {
            restrictions.add(restriction);
        }
        return this;
    }

    /**
     * The "and" of every restriction added, whose children are the restrictions themselves.
     */
    public Restriction getRestriction() {
        return RestrictionFactory.and(restrictions);
    }

    /**
     * Whether any restriction was added.
     */
    public boolean isRestrictionValid() {
        return !restrictions.isEmpty();
    }

    public QueryCondition addSort(String columnName) {
        return addSort(columnName, false);
    }

    public QueryCondition addSort(String columnName, boolean desc) {
        sortList.add(new SortItem(columnName, desc));
        return this;
    }

    public List<SortItem> getSortList() {
        return sortList;
    }

    public QueryCondition skip(long skip) {
        this.skip = skip;
        return this;
    }

    public QueryCondition count(long count) {
        this.count = count;
        return this;
    }

    public long getSkip() {
        return skip;
    }

    public long getCount() {
        return count;
    }

    /**
     * An independent copy, with the restrictions' and sort items' column names renamed by the map.
     */
    public QueryCondition convertRestrictionColumnNames(Map<String, String> names) {
        QueryCondition copy = new QueryCondition().skip(skip).count(count);
        for (Restriction restriction : restrictions) {
            copy.addRestriction(restriction.convertColumnNames(names));
        }
        for (SortItem item : sortList) {
            String name = names.containsKey(item.getColumnName()) ? names.get(item.getColumnName()) : item.getColumnName();
            copy.addSort(name, item.isDesc());
        }
        return copy;
    }

    @Override
    public String toString() {
        return "restrictions=" + restrictions + ", sort=" + sortList + ", skip=" + skip + ", count=" + count;
    }
}
