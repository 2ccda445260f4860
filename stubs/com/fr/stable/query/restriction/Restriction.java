// Stand-in for the platform's query restriction: a column test (column, value or sub query) or a combination of child restrictions (and, or, not).
package com.fr.stable.query.restriction;

import com.fr.stable.query.data.SubQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's query restriction: a column test (column, value or sub query) or a
 * combination of child restrictions (and, or, not). Made by {@link RestrictionFactory}.
 */
public class Restriction {

    private final RestrictionType type;

    private final String columnName;

    private final Object columnValue;

    private final List<Restriction> childRestrictions;

    Restriction(RestrictionType type, String columnName, Object columnValue, List<Restriction> childRestrictions) {
        this.type = type;
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.childRestrictions = childRestrictions;
    }

    public RestrictionType getType() {
        return type;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * The compared value; a collection for in/notIn, a {@link SubQuery} for inQuery/notInQuery.
     */
    public Object getColumnValue() {
        return columnValue;
    }

    public List<Restriction> getChildRestrictions() {
        return childRestrictions == null ? Collections.<Restriction>emptyList() : childRestrictions;
    }

    public boolean hasChildRestrictions() {
        return childRestrictions != null && !childRestrictions.isEmpty();
    }

    /**
     * An independent copy whose column names (here and in the children, not inside sub queries,
     * which name the columns of their own entity) are renamed by the map.
     */
    public Restriction convertColumnNames(Map<String, String> names) {
        List<Restriction> children = null;
        if (childRestrictions != null) {
            children = new ArrayList<Restriction>();
            for (Restriction child : childRestrictions) {
                children.add(child.convertColumnNames(names));
            }
        }
        String name = columnName != null && names.containsKey(columnName) ? names.get(columnName) : columnName;
        return new Restriction(type, name, columnValue, children);
    }

    @Override
    public String toString() {
        if (childRestrictions != null) {
            return type + childRestrictions.toString();
        }
        return columnName + " " + type + " " + columnValue;
    }
}
