/*
 * Custom-role controller reached through the single KEY instance, since the constructor is
 * private. It adds roles directly through the context's CustomRoleController and filters nothing,
 * and neither method uses userId.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.CustomRole;
import com.fr.stable.query.condition.QueryCondition;

public class SuperCustomRoleController extends AbstractCustomRoleController {

    public static final SuperCustomRoleController KEY = new SuperCustomRoleController();

    private SuperCustomRoleController() {
    }

    @Override
    public void addCustomRole(String userId, CustomRole role) throws Exception {
        AuthorityContext.getInstance().getCustomRoleController().add(role);
    }

    @Override
    protected QueryCondition filterCustomCondition(String userId, QueryCondition queryCondition) {
        // Returns the condition unchanged, so no per-user restriction is added.
        return queryCondition;
    }
}
