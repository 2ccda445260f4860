package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.CustomRole;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

/**
 * The custom roles of the management pages as the operator may see and add them.
 */
public interface CustomRoleController {

    /**
     * One page of the roles the user may see that match the keyword, with count roles per page.
     */
    DataList<CustomRole> getCustomRoles(String userId, int page, int count, String keyword) throws Exception;

    CustomRole[] getAllCustomRoles(String userId, String keyword) throws Exception;

    void addCustomRole(String userId, CustomRole role) throws Exception;

    /**
     * Narrows the extra condition to the roles of the current user source.
     */
    QueryCondition getUserSourceCondition(QueryCondition extraCondition);
}
