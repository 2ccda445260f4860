/*
 * Declares user storage and lookup on top of BaseController<User>. It covers membership changes
 * for departments, posts, department and post pairs, and custom roles. It also covers product type
 * and password change time records, extra properties, and many user queries. Each method carries a
 * DataOperatorAction marking it QUERY or DML, and most membership and product type writes also
 * come in a batch form that takes a list of user ids. The only method with a body, removeIn,
 * builds on the inherited remove(QueryCondition).
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Storage of the users and of their memberships in departments, posts and custom roles, their
 * product types and other extra properties, and the user queries by role, by authority and by
 * product type. Query conditions name the fields of {@link User}.
 */
public interface UserController extends BaseController<User> {

    /**
     * The department, post and custom role lookups return DataList, so callers get a total count
     * with the rows; the lookups by authority return plain lists.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepartmentAndPost(String departmentId, String postId, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepartment(String departmentId, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByCustomRole(String customRoleId, QueryCondition userCondition) throws Exception;

    /**
     * Two overloads; the second takes a Class argument next to the authority id.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<User> findByAuthority(String authorityId, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<User> findByAuthority(String authorityId, Class cls, QueryCondition userCondition) throws Exception;

    /**
     * The membership writes below are DML. Each single-user method is paired with a batch one
     * taking a list of user ids, except addUserToDepartment, addUserToPost,
     * removeUserFromDepartment and removeUserFromPost.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserToDepartmentAndPost(String userId, String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchAddUserToDepartmentAndPost(List<String> userIds, String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserToDepartment(String userId, String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserToPost(String userId, String postId) throws Exception;

    /**
     * Custom role membership is handled by id, singly or for a list of users.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserToCustomRole(String userId, String customRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchAddUserToCustomRole(List<String> userIds, String customRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserFromDepartmentAndPost(String userId, String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchRemoveUserFromDepartmentAndPost(List<String> userIds, String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserFromDepartment(String userId, String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserFromPost(String userId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserFromCustomRole(String userId, String customRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchRemoveUserFromCustomRole(List<String> userIds, String customRoleId) throws Exception;

    /**
     * Product type lookups take either a key with an isTypeKeyStrict flag or a key with a list of
     * keys to exclude.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByUserProductType(UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findBetweenUserProductTypes(UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition userCondition) throws Exception;

    /**
     * Product type writes use a UserProductTypeKey, while addPasswordChangeTime records a Date
     * under a PasswordChangeTimeKey.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserProductType(String userId, UserProductTypeKey typeKey) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchAddUserProductType(List<String> userIds, UserProductTypeKey typeKey) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addPasswordChangeTime(String userId, PasswordChangeTimeKey typeKey, Date changeTime) throws Exception;

    /**
     * Overloaded: the forms with removeChildren take an extra flag that the two-argument forms
     * lack, each in a single and a batch version.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserProductType(String userId, UserProductTypeKey typeKey) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchRemoveUserProductType(List<String> userIds, UserProductTypeKey typeKey) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserProductType(String userId, UserProductTypeKey typeKey, boolean removeChildren) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchRemoveUserProductType(List<String> userIds, UserProductTypeKey typeKey, boolean removeChildren) throws Exception;

    /**
     * Takes a department id and a post id together, like findByDepartmentAndPost, with a user
     * condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfDepartmentOrPost(String departmentId, String postId, QueryCondition userCondition) throws Exception;

    /**
     * These lookups take a set of dep role ids and the containsNoDepRoleUser flag, combined with a
     * custom role id or a product type key.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepRoleAndCustomRole(Set<String> depRoleIds, String customRoleId, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndNotOfCustomRole(Set<String> depRoleIds, String customRoleId, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepRoleAndUserProductType(Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndNotOfUserProductType(Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception;

    /**
     * The negative lookups take one custom role id, or a product type key with its strict flag.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfCustomRole(String customRoleId, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfUserProductType(UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception;

    /**
     * The StandAlong lookups take only a condition or a product type key, with no role ids.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findStandAlongUser(QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findStandAlongUserWithProductType(UserProductTypeKey typeKey, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findStandAlongUserNotOfProductType(UserProductTypeKey typeKey, QueryCondition userCondition) throws Exception;

    /**
     * Takes only the user condition; no role id or type key narrows it.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNoDepRoleUser(QueryCondition userCondition) throws Exception;

    /**
     * These take a set of dep role ids or custom role ids, without the containsNoDepRoleUser flag
     * that findInDepRole carries.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findUserOfDepRoleAndStandAlong(Set<String> depRoleIds, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findUserOfCustomRoleAndStandAlong(Set<String> customRoleIds, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRole(Set<String> depRoleIds, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findStandAlongUserAndBetweenProductTypes(UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition userCondition) throws Exception;

    /**
     * Combines a dep role id set and its flag with a type key and a list of keys to exclude.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndBetweenUserProductTypes(Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition userCondition) throws Exception;

    /**
     * Extra properties are read by condition and written one ExtraProperty at a time.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<ExtraProperty> findUserExtraProperty(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void updateUserExtraProperty(ExtraProperty extraProperty) throws Exception;

    /**
     * Single-value lookups: an id for a username, a membership test for one user and one custom
     * role, and a count for a condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    String getIdByUsername(String username) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    boolean isUserInCustomRole(String userId, String customRole) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    long getUserCount(QueryCondition condition) throws Exception;

    /**
     * Marked DML, so it is declared as a write although it takes only a condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void refreshAlias(QueryCondition condition) throws Exception;

    /**
     * Removes the users of the condition whose column value is one of the values.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    default void removeIn(String column, Collection<?> values, QueryCondition condition) throws Exception {
        // Null or empty values return before any call, so remove is never reached with an empty
        // in-restriction.
        if (values == null || values.isEmpty()) {
            return;
        }
        // A null condition is replaced by an empty one, so the in-restriction alone then selects
        // the users.
        QueryCondition query = condition == null ? QueryFactory.create() : condition;
        // Removal goes through the inherited remove(QueryCondition), so whatever that
        // implementation does for each matched user applies here too.
        remove(query.addRestriction(RestrictionFactory.in(column, values)));
    }
}
