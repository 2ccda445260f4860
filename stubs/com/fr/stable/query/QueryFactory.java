// Stand-in for the platform's factory of query conditions.
package com.fr.stable.query;

import com.fr.stable.query.condition.QueryCondition;

/**
 * Stand-in for the platform's factory of query conditions.
 */
public class QueryFactory {

    public static QueryCondition create() {
        return new QueryCondition();
    }
}
