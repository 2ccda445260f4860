// Stand-in for the platform's kinds of query restriction.
package com.fr.stable.query.restriction;

/**
 * Stand-in for the platform's kinds of query restriction.
 */
public enum RestrictionType {
    EQ, NEQ, GT, GTE, LT, LTE, LIKE, START_WITH, END_WITH, IN, NOT_IN, IN_QUERY, NOT_IN_QUERY, AND, OR, NOT
}
