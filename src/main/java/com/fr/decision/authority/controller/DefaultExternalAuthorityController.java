package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;

import java.util.List;
import java.util.Set;

/**
 * Authorities on a kind of authority entity kept outside the authority tree (grade authorities,
 * ...): the entities form their own tree, and dep roles, custom roles and users are given ACCEPT or
 * REJECT entries on them, stored with this controller's authority entity type.
 */
public interface DefaultExternalAuthorityController<T extends BaseAuthority> {

    /**
     * The number under which this controller's entries are stored.
     */
    int getAuthorityEntityType();

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    T getById(String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> find(QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    T findOne(QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<T> findWithTotalCount(QueryCondition queryCondition) throws Exception;

    /**
     * Children of the given entity in the entities' own tree that meet the condition; a kind of
     * entity without a tree has none.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findChildren(String authorityId, QueryCondition authorityCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<String> findChildrenId(String authorityId, QueryCondition authorityCondition) throws Exception;

    /**
     * Ids only, with no condition; the parent and child finders are what let clearChildNodeAuth
     * reach an entity's descendants.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Set<String> findAllChildrenId(String authorityId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Set<String> findAllParentId(String authorityId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    T findParent(String authorityId) throws Exception;

    /**
     * The entities matching the condition, each with the entries of the authority type that the
     * dep role of the department and post holds on it.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByDepartmentAndPost(String departmentId, String postId, AuthorityType authorityType, QueryCondition authorityCondition) throws Exception;

    /**
     * The entities matching the condition, each with the entries of the authority type that the
     * custom role holds on it.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByCustomRole(String customRoleId, AuthorityType authorityType, QueryCondition authorityCondition) throws Exception;

    /**
     * As {@link #findByCustomRole}, with the user's own entries.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUser(String userId, AuthorityType authorityType, QueryCondition authorityCondition) throws Exception;

    /**
     * As {@link #findByUser}; when the user has no entry of his own on an entity, it gets the
     * entries of the custom roles and dep roles he holds, each with its source.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUserWithFakeAuthority(String userId, AuthorityType authorityType, QueryCondition authorityCondition) throws Exception;

    /**
     * Sets (or with a null value removes) the dep role's entry of the type on the entity. With
     * clearChildNodeAuth the role's entries of the type on the entity's descendants are removed;
     * with clearChildDepAuth those of the roles below the dep role on the entity.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setDepAuthorityValue(String departmentId, String postId, AuthorityValue authorityValue, String authorityId,
                              AuthorityType authorityType, boolean clearChildNodeAuth, boolean clearChildDepAuth) throws Exception;

    /**
     * As setDepAuthorityValue for a custom role. It takes no clearChildDepAuth, so only
     * clearChildNodeAuth can widen what is removed.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setCustomAuthorityValue(String customRoleId, AuthorityValue authorityValue, String authorityId,
                                 AuthorityType authorityType, boolean clearChildNodeAuth) throws Exception;

    /**
     * As setDepAuthorityValue for a user, with clearChildNodeAuth only; the four-argument overload
     * below touches the entity alone.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setUserAuthorityValue(String userId, AuthorityValue authorityValue, String authorityId,
                               AuthorityType authorityType, boolean clearChildNodeAuth) throws Exception;

    /**
     * Sets (or with a null value removes) the user's entry of the type on the entity alone.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setUserAuthorityValue(String userId, AuthorityValue authorityValue, String authorityId,
                               AuthorityType authorityType) throws Exception;

    /**
     * Removes every entry of this controller's entity type held by the dep role.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearDepExternalAuthority(String departmentId, String postId) throws Exception;

    /**
     * As clearDepExternalAuthority, for a custom role or a user; entries of other entity types are
     * kept.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearCustomExternalAuthority(String customRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearUserExternalAuthority(String userId) throws Exception;

    /**
     * Every entry of this controller's entity type that the role holds.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<AuthorityRecord> findAuthorityRecordByRoleId(String roleId, RoleType roleType) throws Exception;

    /**
     * Removes the entries of the given kinds on the entity (nodeId) held by roles of the role type:
     * those the restriction selects (a restriction on the entries), or with a null restriction
     * those of the role roleKey.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearAuthorityWithRoleRestriction(Restriction restriction, String roleKey, RoleType roleType, String nodeId,
                                           Set<AuthorityType> authorityTypes) throws Exception;
}
