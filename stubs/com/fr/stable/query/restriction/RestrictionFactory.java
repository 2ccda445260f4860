// Stand-in for the platform's factory of query restrictions.
package com.fr.stable.query.restriction;

import com.fr.stable.query.data.SubQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the platform's factory of query restrictions. A null value in {@link #eq} and
 * {@link #neq} means "is null" and "is not null"; an empty collection in {@link #in} matches
 * nothing and in {@link #notIn} everything.
 */
public class RestrictionFactory {

    public static Restriction eq(String column, Object value) {
        return column(RestrictionType.EQ, column, value);
    }

    public static Restriction neq(String column, Object value) {
        return column(RestrictionType.NEQ, column, value);
    }

    public static Restriction gt(String column, Object value) {
        return column(RestrictionType.GT, column, value);
    }

    public static Restriction gte(String column, Object value) {
        return column(RestrictionType.GTE, column, value);
    }

    public static Restriction lt(String column, Object value) {
        return column(RestrictionType.LT, column, value);
    }

    public static Restriction lte(String column, Object value) {
        return column(RestrictionType.LTE, column, value);
    }

    /**
     * The value is a pattern with the SQL wildcards of the caller's choice; a value without any
     * wildcard matches anywhere in the column.
     */
    public static Restriction like(String column, Object value) {
        return column(RestrictionType.LIKE, column, value);
    }

    public static Restriction startWith(String column, Object value) {
        return column(RestrictionType.START_WITH, column, value);
    }

    public static Restriction endWith(String column, Object value) {
        return column(RestrictionType.END_WITH, column, value);
    }

    public static Restriction in(String column, Collection<?> values) {
        return column(RestrictionType.IN, column, values == null ? new ArrayList<Object>() : new ArrayList<Object>(values));
    }

    public static Restriction notIn(String column, Collection<?> values) {
        return column(RestrictionType.NOT_IN, column, values == null ? new ArrayList<Object>() : new ArrayList<Object>(values));
    }

    public static Restriction inQuery(String column, SubQuery subQuery) {
        return column(RestrictionType.IN_QUERY, column, subQuery);
    }

    public static Restriction notInQuery(String column, SubQuery subQuery) {
        return column(RestrictionType.NOT_IN_QUERY, column, subQuery);
    }

    public static Restriction and(Restriction... restrictions) {
        return combine(RestrictionType.AND, restrictions);
    }

    public static Restriction or(Restriction... restrictions) {
        return combine(RestrictionType.OR, restrictions);
    }

    public static Restriction not(Restriction restriction) {
        return combine(RestrictionType.NOT, restriction);
    }

    public static Restriction and(Collection<Restriction> restrictions) {
        return and(restrictions.toArray(new Restriction[0]));
    }

    public static Restriction or(Collection<Restriction> restrictions) {
        return or(restrictions.toArray(new Restriction[0]));
    }

    private static Restriction column(RestrictionType type, String column, Object value) {
        return new Restriction(type, column, value, null);
    }

    private static Restriction combine(RestrictionType type, Restriction... restrictions) {
        List<Restriction> children = new ArrayList<Restriction>();
        for (Restriction restriction : Arrays.asList(restrictions)) {
            if (restriction != null) {
                children.add(restriction);
            }
        }
        return new Restriction(type, null, null, children);
    }
}
