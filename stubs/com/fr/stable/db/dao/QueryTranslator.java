// Stand-in part of the platform's database layer: turns query restrictions and sort items into JPA criteria.
package com.fr.stable.db.dao;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.sort.SortItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.criteria.CommonAbstractCriteria;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

/**
 * Stand-in part of the platform's database layer: turns query restrictions and sort items into JPA
 * criteria.
 */
class QueryTranslator {

    private static final char ESCAPE = '\\';

    private final CriteriaBuilder cb;

    QueryTranslator(CriteriaBuilder cb) {
        this.cb = cb;
    }

    Predicate where(CommonAbstractCriteria query, Root<?> root, QueryCondition condition) {
        return condition == null ? cb.conjunction() : toPredicate(query, root, condition.getRestriction());
    }

    List<Order> orders(Root<?> root, QueryCondition condition) {
        List<Order> orders = new ArrayList<Order>();
        if (condition != null) {
            for (SortItem item : condition.getSortList()) {
                Path<?> path = root.get(item.getColumnName());
                orders.add(item.isDesc() ? cb.desc(path) : cb.asc(path));
            }
        }
        return orders;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Predicate toPredicate(CommonAbstractCriteria query, Root<?> root, Restriction restriction) {
        if (restriction == null) {
            return cb.conjunction();
        }
        Object value = restriction.getColumnValue();
        switch (restriction.getType()) {
            case AND:
            case OR:
                if (!restriction.hasChildRestrictions()) {
                    return cb.conjunction();
                }
                List<Predicate> children = new ArrayList<Predicate>();
                for (Restriction child : restriction.getChildRestrictions()) {
                    children.add(toPredicate(query, root, child));
                }
                Predicate[] array = children.toArray(new Predicate[0]);
                return restriction.getType() == com.fr.stable.query.restriction.RestrictionType.AND ? cb.and(array) : cb.or(array);
            case NOT:
                return cb.not(toPredicate(query, root, restriction.getChildRestrictions().isEmpty() ? null : restriction.getChildRestrictions().get(0)));
            default:
                break;
        }
        Path path = root.get(restriction.getColumnName());
        switch (restriction.getType()) {
            case EQ:
                return value == null ? cb.isNull(path) : cb.equal(path, value);
            case NEQ:
                return value == null ? cb.isNotNull(path) : cb.or(cb.isNull(path), cb.notEqual(path, value));
            case GT:
                return cb.greaterThan((Expression<Comparable>) path, (Comparable) value);
            case GTE:
                return cb.greaterThanOrEqualTo((Expression<Comparable>) path, (Comparable) value);
            case LT:
                return cb.lessThan((Expression<Comparable>) path, (Comparable) value);
            case LTE:
                return cb.lessThanOrEqualTo((Expression<Comparable>) path, (Comparable) value);
            case LIKE:
                String text = String.valueOf(value);
                if (text.indexOf('%') < 0 && text.indexOf('_') < 0) {
                    return cb.like(path, "%" + escape(text) + "%", ESCAPE);
                }
                return cb.like(path, text);
            case START_WITH:
                return cb.like(path, escape(String.valueOf(value)) + "%", ESCAPE);
            case END_WITH:
                return cb.like(path, "%" + escape(String.valueOf(value)), ESCAPE);
            case IN:
                return ((Collection<?>) value).isEmpty() ? cb.disjunction() : path.in((Collection<?>) value);
            case NOT_IN:
                return ((Collection<?>) value).isEmpty() ? cb.conjunction() : cb.not(path.in((Collection<?>) value));
            case IN_QUERY:
                return path.in(subquery(query, (SubQuery) value));
            case NOT_IN_QUERY:
                return cb.not(path.in(subquery(query, (SubQuery) value)));
            default:
                throw new IllegalArgumentException("unknown restriction " + restriction);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Subquery<?> subquery(CommonAbstractCriteria query, SubQuery subQuery) {
        Subquery sq = query.subquery(Object.class);
        Root<?> sqRoot = sq.from(subQuery.getEntityClass());
        sq.select(sqRoot.get(subQuery.getColumn().getColumnName()));
        if (subQuery.getColumn().isDistinct()) {
            sq.distinct(true);
        }
        if (subQuery.getRestriction() != null) {
            sq.where(toPredicate(query, sqRoot, subQuery.getRestriction()));
        }
        return sq;
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '%' || c == '_' || c == ESCAPE) {
                sb.append(ESCAPE);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    static <T> CriteriaQuery<T> select(CriteriaQuery<T> query, Root<?> root, Predicate where, List<Order> orders) {
        query.where(where);
        if (!orders.isEmpty()) {
            query.orderBy(orders);
        }
        return query;
    }
}
