package com.fr.decision.webservice.utils;

import com.fr.stable.StringUtils;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * Builds the user queries of the user lists: a keyword meets the user name or the real name (or
 * their aliases), the results are sorted by user alias and narrowed to the available user source.
 */
public class UserQueryUtils {

    private UserQueryUtils() {
    }

    /**
     * A page of the users that match the keyword in any way.
     */
    public static QueryCondition getUserPageConditionIgnorePerfectMatch(int page, int count, String keyword, QueryCondition condition) {
        return getUserPageCondition(page, count, keyword, PerfectMatch.IGNORE, condition);
    }

    /**
     * A page of the users that match the keyword partly but not exactly.
     */
    public static QueryCondition getUserPageConditionExcludedPerfectMatch(int page, int count, String keyword, QueryCondition condition) {
        // With no keyword there is nothing to exclude, so this asks for every user of the page.
        if (StringUtils.isEmpty(keyword)) {
            return getUserPageCondition(page, count, keyword, PerfectMatch.IGNORE, condition);
        }
        // Exact matches are excluded across both name pairs. A user whose real name is the keyword
        // is left out even if the user name only partly matches.
        condition.addRestriction(RestrictionFactory.and(
                RestrictionFactory.or(PerfectMatch.IGNORE.genereate("userName", "userAlias", keyword),
                        PerfectMatch.IGNORE.genereate("realName", "realAlias", keyword)),
                RestrictionFactory.not(RestrictionFactory.or(PerfectMatch.ONLY.genereate("userName", "userAlias", keyword),
                        PerfectMatch.ONLY.genereate("realName", "realAlias", keyword)))));
        // The keyword is passed as null so that the restriction is not added a second time.
        return getUserPageCondition(page, count, null, PerfectMatch.IGNORE, condition);
    }

    /**
     * All users whose user name or real name is the keyword exactly.
     */
    public static QueryCondition getUserConditionOnlyPerfectMatch(String keyword, QueryCondition condition) {
        // An empty keyword is not skipped here, unlike on the page queries.
        condition.addRestriction(RestrictionFactory.or(PerfectMatch.ONLY.genereate("userName", "userAlias", keyword),
                PerfectMatch.ONLY.genereate("realName", "realAlias", keyword)));
        condition.addSort("userAlias");
        // The given condition is changed in place and then narrowed to the user source in use.
        return UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(condition);
    }

    private static QueryCondition getUserPageCondition(int page, int count, String keyword, PerfectMatch match, QueryCondition condition) {
        // Pages count from 1, and a page or count under 1 means no paging. For example, page 3
        // with count 20 skips 40. The long cast keeps a far page from overflowing int.
        if (page > 0 && count > 0) {
            condition.skip((long) (page - 1) * count).count(count);
        }
        if (StringUtils.isNotEmpty(keyword)) {
            condition.addRestriction(RestrictionFactory.or(match.genereate("userName", "userAlias", keyword),
                    match.genereate("realName", "realAlias", keyword)));
        }
        condition.addSort("userAlias");
        return UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(condition);
    }
}
