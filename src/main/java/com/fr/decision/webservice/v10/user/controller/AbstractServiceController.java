/*
 * Shared query helpers for the user-management controllers: a keyword restriction over name and
 * alias, optional paging with alias sorting, and scoping to the available user source.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.webservice.utils.PerfectMatch;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;

public abstract class AbstractServiceController {

    private static final String DEFAULT_COLUMN_NAME = "name";
    private static final String DEFAULT_COLUMN_ALIAS = "alias";

    public Restriction getDefaultSearchRestriction(String keyword, PerfectMatch perfectMatch) {
        return perfectMatch.genereate(DEFAULT_COLUMN_NAME, DEFAULT_COLUMN_ALIAS, keyword);
    }

    /**
     * Adds to extraCondition and returns that same object. The skip is computed in long, so page
     * 1,000,000 with count 5,000 gives 4,999,995,000 without int overflow. A page or count of 0
     * turns paging off, while the alias sort is always added.
     */
    public QueryCondition getDefaultPageSortCondition(int page, int count, String keyword, PerfectMatch perfectMatch, QueryCondition extraCondition) {

        if (StringUtils.isNotEmpty(keyword)) {
            extraCondition.addRestriction(getDefaultSearchRestriction(keyword, perfectMatch));
        }

        if (page > 0 && count > 0) {
            extraCondition.skip((long)(page - 1) * count).count(count);
        }

        extraCondition.addSort(DEFAULT_COLUMN_ALIAS);

        return  extraCondition;
    }

    public QueryCondition getUserSourceCondition(QueryCondition extraCondition) {
        return UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(extraCondition);
    }

}
