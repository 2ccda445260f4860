/*
 * Builds paged user queries with a keyword search, either over user and real names or over one
 * chosen column, and finishes by scoping the query to the available user source.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.webservice.utils.PerfectMatch;
import com.fr.decision.webservice.utils.UserQueryUtils;
import com.fr.decision.webservice.utils.controller.UserController;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

abstract class AbstractUserController extends AbstractServiceController implements UserController {


    /**
     * A null extraCondition is replaced by a new one. Paging is always applied in int arithmetic,
     * so page 2 with count 10 skips 10 rows and takes 10; page must be at least 1 for a
     * non-negative skip.
     */
    QueryCondition getPageQueryCondition(int page, int count, String keyword, String searchBy, QueryCondition extraCondition) {

        extraCondition = extraCondition == null ? QueryFactory.create() : extraCondition;

        extraCondition.skip((page - 1) * count).count(count);

        // With no searchBy, the keyword is matched with PerfectMatch.IGNORE against
        // userName/userAlias or realName/realAlias; otherwise a like on the searchBy column is
        // used.
        if (StringUtils.isNotEmpty(keyword)) {
            if (StringUtils.isEmpty(searchBy)) {
                extraCondition.addRestriction(RestrictionFactory.or(new Restriction[]{
                        PerfectMatch.IGNORE.genereate("userName", "userAlias", keyword),
                        PerfectMatch.IGNORE.genereate("realName", "realAlias", keyword)
                }));
            } else {
                extraCondition.addRestriction(RestrictionFactory.or(new Restriction[]{
                        RestrictionFactory.like(searchBy, keyword)
                }));
            }
        }

        // User-source scoping comes last, after the paging and keyword restrictions are already on
        // the condition.
        extraCondition = getUserSourceCondition(extraCondition);

        return extraCondition;
    }

    QueryCondition getGeneralPageCondition(int page, int count, String keyword) {
        return UserQueryUtils.getUserPageConditionIgnorePerfectMatch(page, count, keyword, QueryFactory.create());
    }

}
