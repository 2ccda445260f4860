package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.Collection;
import java.util.List;

/**
 * Storage of the department tree and of the dep roles (department posts) on it. Adding a
 * department also adds its own dep role; removing one removes its sub departments and their dep
 * roles, memberships and authority entries.
 */
public interface DepartmentController extends BaseController<Department> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findChildren(String parentId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Department findParent(String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findByUser(String userId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findByPost(String postId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findIn(String column, Collection<?> values, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DepRole getDepRole(String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DepRole getDepRoleById(String depRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findDepRole(QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<DepRole> findDepRoleWithTotalCount(QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findDepRoleByUser(String userId) throws Exception;
}
