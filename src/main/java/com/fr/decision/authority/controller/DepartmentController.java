package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Storage of the department tree and of the dep roles (department posts) on it. Adding a
 * department also adds its own dep role; removing one removes its sub departments and their dep
 * roles, memberships and authority entries.
 */
public interface DepartmentController extends BaseController<Department> {

    /**
     * Sub departments of parentId that meet the condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findChildren(String parentId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Department findParent(String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findByUser(String userId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findByPost(String postId, QueryCondition queryCondition) throws Exception;

    /**
     * Departments whose value in the named column is one of the values, further limited by the
     * condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findIn(String column, Collection<?> values, QueryCondition queryCondition) throws Exception;

    /**
     * The dep role that joins the department and the post; adding a department creates its own dep
     * role, so there is one for every department.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DepRole getDepRole(String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DepRole getDepRoleById(String depRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findDepRole(QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<DepRole> findDepRoleWithTotalCount(QueryCondition queryCondition) throws Exception;

    /**
     * The dep roles (department and post pairs) the user holds.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findDepRoleByUser(String userId) throws Exception;

    /**
     * The departments of the condition, each followed by its posts, as tree nodes.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepItem> findDepTree(QueryCondition departmentCondition) throws Exception;

    /**
     * The departments of the condition together with all departments above them, upper ones
     * first.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findDepartmentTree(QueryCondition departmentCondition) throws Exception;

    /**
     * Those of the given departments that have a sub department of the condition or a post.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findHasChildOrPost(Set<String> departmentIds, QueryCondition departmentCondition) throws Exception;
}
