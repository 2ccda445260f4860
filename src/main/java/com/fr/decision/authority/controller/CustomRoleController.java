package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.CustomRole;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;

/**
 * Storage of the custom roles. Removing one removes its memberships and authority entries.
 */
public interface CustomRoleController extends BaseController<CustomRole> {

    /**
     * The custom roles the user is a member of, limited by the condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<CustomRole> findByUser(String userId, QueryCondition queryCondition) throws Exception;
}
