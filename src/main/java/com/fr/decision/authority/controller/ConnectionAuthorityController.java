package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.ConnectionAuthority;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;

/**
 * Authorities on data connections: the connections matching a condition, each with the entries
 * that a department, a department post, a custom role or a user holds on it.
 */
public interface ConnectionAuthorityController extends DefaultExternalAuthorityController<ConnectionAuthority> {

    /**
     * Unlike the inherited finders, these take no authority type, so they cannot narrow the
     * entries to one kind of authority.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<ConnectionAuthority> findByDepartment(String departmentId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<ConnectionAuthority> findByDepartmentAndPost(String departmentId, String postId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<ConnectionAuthority> findByCustomRole(String customRoleId, QueryCondition queryCondition) throws Exception;

    /**
     * The connections matching the condition, each with the entries that apply to the user.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<ConnectionAuthority> findByUser(String userId, QueryCondition queryCondition) throws Exception;
}
