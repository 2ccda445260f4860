/*
 * Base for listing the custom roles a user may see. Subclasses supply filterCustomCondition, which
 * narrows a query for the user or returns null when no roles are visible. getUserSourceCondition
 * hides the super-user role and sync-created roles (unless sync is on and the role is enabled).
 * The paged lookup puts exact keyword matches before the rest on the first page.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.webservice.utils.PerfectMatch;
import com.fr.decision.webservice.utils.controller.CustomRoleController;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCustomRoleController extends AbstractServiceController implements CustomRoleController {


    @Override
    public DataList<CustomRole> getCustomRoles(String userId, int page, int count, String keyword) throws Exception {

        // A null condition from the subclass means the user sees no roles, so an empty list with
        // total 0 is returned.
        QueryCondition queryCondition = filterCustomCondition(userId, QueryFactory.create());
        if (queryCondition == null) {
            return new DataList()
                    .list(new ArrayList<CustomRole>())
                    .totalCount(0L);
        }
        // getUserSourceCondition adds its restrictions to queryCondition itself, so both the
        // exact-match query and the paged query below carry them.
        Restriction basicRestriction = getUserSourceCondition(queryCondition).getRestriction();
        List<CustomRole> customRoles = new ArrayList<CustomRole>();
        // Only page 1 with a keyword gets the extra exact-match lookup on name or alias. The paged
        // query then excludes those matches so no role appears twice.
        if (page == 1 && StringUtils.isNotEmpty(keyword)) {
            customRoles = AuthorityContext.getInstance().getCustomRoleController()
                    .find(QueryFactory.create().addRestriction(
                            RestrictionFactory.and(basicRestriction, PerfectMatch.ONLY.genereate("name", "alias", keyword))));
        }
        queryCondition = getDefaultPageSortCondition(page, count, keyword, PerfectMatch.EXCLUDED, queryCondition);
        DataList<CustomRole> customRoleDataList = AuthorityContext.getInstance().getCustomRoleController().findWithTotalCount(queryCondition);
        // Exact matches come first, followed by this page's results. The total count is the one
        // the paged query returned.
        customRoles.addAll(customRoleDataList.getList());
        customRoleDataList.setList(customRoles);
        return customRoleDataList;
    }

    @Override
    public CustomRole[] getAllCustomRoles(String userId, String keyword) throws Exception {
        // Unlike getCustomRoles, the source restrictions and the like-filter on name are added
        // before the subclass filter runs, and a null result gives an empty array.
        QueryCondition queryCondition = QueryFactory.create();
        queryCondition = getUserSourceCondition(queryCondition);
        if (StringUtils.isNotEmpty(keyword)) {
            queryCondition.addRestriction(RestrictionFactory.like("name", keyword));
        }
        queryCondition = filterCustomCondition(userId, queryCondition);
        if (queryCondition == null) {
            return new CustomRole[0];
        }

        List<CustomRole> roleList = AuthorityContext.getInstance().getCustomRoleController().find(queryCondition);
        return roleList.toArray(new CustomRole[0]);
    }

    @Override
    public QueryCondition getUserSourceCondition(QueryCondition extraCondition) {
        // 查询条件中, 当同步打开的时候将无法查询到 creationType是同步的同时disable掉的角色
        boolean isSyncOn = UserDataSetConfig.getInstance().isTurnOn();
        // Example: with sync on, a sync-created role is listed only if enabled; with sync off,
        // every sync-created role is hidden.
        if (isSyncOn) {
            extraCondition.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.neq("creationType", SyncOperationType.KEY),
                    RestrictionFactory.eq("enable", true)));
        } else {
            extraCondition.addRestriction(RestrictionFactory.neq("creationType", SyncOperationType.KEY));
        }
        // The super-user custom role is excluded in both branches.
        extraCondition.addRestriction(RestrictionFactory.neq("id", "super-user-custom-role"));
        return extraCondition;
    }

    /**
     * Returns null when the user may see no roles; both callers treat that as an empty result.
     */
    protected abstract QueryCondition filterCustomCondition(String userId, QueryCondition extraCondition) throws Exception;
}
