/*
 * Declares the grade authority queries: user lookups scoped by a leading userId, builders that
 * turn a condition into one scoped to a managerUserId, lookups of a manager's dep roles,
 * departments and custom roles, and one subquery builder. These are added to what
 * DefaultExternalAuthorityController<GradeAuthority> declares, and each method here carries a
 * QUERY DataOperatorAction. Where a count matters the results come as DataList, which holds a list
 * together with a total count; other lookups return plain lists.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;

import java.util.List;
import java.util.Set;

/**
 * Grade authority: which dep roles, custom roles and users a manager may administer, and the
 * user, department and role queries narrowed to what a manager (userId, managerUserId) manages.
 * A find condition names the role type with a "roleType" equality restriction.
 */
public interface GradeAuthorityController extends DefaultExternalAuthorityController<GradeAuthority> {

    /**
     * The two methods below differ only by name and take only a user id and a condition; no role
     * ids or type keys narrow them.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findUserWithNoRole(String userId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findUserWithoutNoRole(String userId, QueryCondition queryCondition) throws Exception;

    /**
     * From here to findBetweenUserProductTypes, each method has the parameter list of the
     * UserController method of the same name, with a leading userId.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRole(String userId, Set<String> depRoleIds, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepartmentAndPost(String userId, String departmentId, String postId, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfDepartmentOrPost(String userId, String departmentId, String postId, QueryCondition userCondition) throws Exception;

    /**
     * The custom role lookups pair one custom role id with an optional set of dep role ids and the
     * containsNoDepRoleUser flag.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepRoleAndCustomRole(String userId, Set<String> depRoleIds, String customRoleId, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndNotOfCustomRole(String userId, Set<String> depRoleIds, String customRoleId, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByCustomRole(String userId, String customRoleId, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfCustomRole(String userId, String customRoleId, QueryCondition userCondition) throws Exception;

    /**
     * In most product type lookups the isTypeKeyStrict flag travels with the type key;
     * findInDepRoleAndBetweenUserProductTypes and findBetweenUserProductTypes take a list of keys
     * to exclude instead.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepRoleAndUserProductType(String userId, Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndNotOfUserProductType(String userId, Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndBetweenUserProductTypes(String userId, Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByUserProductType(String userId, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfUserProductType(String userId, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findBetweenUserProductTypes(String userId, UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition userCondition) throws Exception;

    /**
     * Each of the four create methods takes a condition and a manager user id and returns a
     * QueryCondition, which can be passed on to the find methods that accept one.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition queryCondition, String managerUserId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerCustomRoleQueryCondition(QueryCondition queryCondition, String managerUserId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerDepRoleQueryCondition(QueryCondition queryCondition, String managerUserId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerDepartmentQueryCondition(QueryCondition queryCondition, String managerUserId) throws Exception;

    /**
     * Unlike the create methods, these four run the lookup themselves and return plain lists
     * rather than DataList.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findManagerDepRole(QueryCondition queryCondition, String managerUserId) throws Exception;

    /**
     * The WithFake and WithoutFake variants share one signature and differ only by name.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findManagerDepartmentsWithFake(QueryCondition queryCondition, String managerUserId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findManagerDepartmentsWithoutFake(QueryCondition queryCondition, String managerUserId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<CustomRole> findManagerCustomRole(QueryCondition queryCondition, String managerUserId) throws Exception;

    /**
     * The only method that takes an authority id besides the manager id; it returns a SubQuery
     * rather than rows.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    SubQuery createAllManagerChildrenSubQuery(String managerUserId, String authorityId) throws Exception;
}
