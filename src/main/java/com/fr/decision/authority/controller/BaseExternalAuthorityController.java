/*
 * Stores, reads and removes the entries that users, custom roles and dep roles hold on this
 * controller's authority entities. Every entry row carries a role id and role type, the entity id,
 * this controller's authority entity type and an authority type. Reading first fetches entities
 * through the inherited find and then attaches the matching entries to each of them as details.
 * findByUserWithFakeAuthority also adds entries inherited from the user's roles, but only on
 * entities where the user has none of their own. Writing removes the old entry before adding the
 * new one. The grade-rule helpers build AND groups that callers collect into an OR list.
 * dealWithDepRole shares one list of reject subqueries across its calls, so the order of those
 * calls matters.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.detail.AuthoritySource;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the external authority controllers: stores the ACCEPT and REJECT entries that roles hold
 * on this controller's authority entities, reads them back onto the entities, and builds the rule
 * restrictions of the grade authority queries.
 */
public abstract class BaseExternalAuthorityController<T extends BaseAuthority> extends AbstractController<T>
        implements DefaultExternalAuthorityController<T> {

    protected BaseExternalAuthorityController(ControllerSession session) {
        super(session);
    }

    /**
     * The authority type this controller queries by default.
     */
    protected abstract AuthorityType getAuthorityType();

    /**
     * Selects the ids below a node. setAuthorityValue uses it to clear the same role's entries on
     * descendants, and a null result skips that removal.
     */
    protected abstract SubQuery subQueryAllChildrenId(String authorityId) throws Exception;

    protected abstract SubQuery subQueryAllChildrenIdWithSelf(String authorityId) throws Exception;

    protected abstract String findParentId(String authorityId) throws Exception;

    /* ****************************** reading entries ****************************** */

    @Override
    public List<T> findByDepartmentAndPost(String departmentId, String postId, AuthorityType authorityType, QueryCondition authorityCondition) throws Exception {
        // The dep role is resolved before querying, so an unknown department or post throws before
        // any entity is read.
        String depRoleId = getDepRoleId(departmentId, postId);
        List<T> result = find(authorityCondition);
        // A null source marks these details as the role's own, not inherited.
        putAuthorityDetails(result, depRoleId, RoleType.DEP, authorityType, null);
        return result;
    }

    @Override
    public List<T> findByCustomRole(String customRoleId, AuthorityType authorityType, QueryCondition authorityCondition) throws Exception {
        List<T> result = find(authorityCondition);
        putAuthorityDetails(result, customRoleId, RoleType.CUSTOM, authorityType, null);
        return result;
    }

    @Override
    public List<T> findByUser(String userId, AuthorityType authorityType, QueryCondition authorityCondition) throws Exception {
        List<T> result = find(authorityCondition);
        putAuthorityDetails(result, userId, RoleType.USER, authorityType, null);
        return result;
    }

    @Override
    public List<T> findByUserWithFakeAuthority(String userId, AuthorityType authorityType, QueryCondition authorityCondition) throws Exception {
        // The user's own entries are attached first with a null source. The role passes below rely
        // on that to leave those entities alone.
        List<T> result = findByUser(userId, authorityType, authorityCondition);
        // Sets, so a role held through several memberships is applied once.
        Set<String> customRoleIds = new HashSet<String>();
        Set<String> depRoleIds = new HashSet<String>();
        classifyUserRole(userId, customRoleIds, depRoleIds);
        for (String customRoleId : customRoleIds) {
            AuthoritySource source = new AuthoritySource().roleType(RoleType.CUSTOM)
                    .customRole(EntityConvertUtil.toCustomRole(getSession().getCustomRoleDAO().getById(customRoleId)));
            putAuthorityDetails(result, customRoleId, RoleType.CUSTOM, authorityType, source);
        }
        for (String depRoleId : depRoleIds) {
            DepRoleEntity depRole = getSession().getDepRoleDAO().getById(depRoleId);
            // A membership naming a dep role that no longer exists is skipped instead of failing.
            if (depRole == null) {
                continue;
            }
            AuthoritySource source = new AuthoritySource().roleType(RoleType.DEP)
                    .department(EntityConvertUtil.toDepartment(getSession().getDepartmentDAO().getById(depRole.getDepartmentId())))
                    .post(EntityConvertUtil.toPost(getSession().getPostDAO().getById(depRole.getPostId())));
            putAuthorityDetails(result, depRoleId, RoleType.DEP, authorityType, source);
        }
        return result;
    }

    /**
     * Gives each entity the role's entries on it. With a source (the entries of a role the user
     * holds), only entities without a detail of the user's own get them, marked with the source.
     */
    private void putAuthorityDetails(List<T> authorities, String roleId, RoleType roleType, AuthorityType authorityType,
                                     AuthoritySource source) throws Exception {
        // Returns early, with no query sent, when there are no entities to fill.
        if (authorities == null || authorities.isEmpty()) {
            return;
        }
        Map<String, T> byId = new HashMap<String, T>();
        for (T authority : authorities) {
            // Entities are keyed by id so entry rows can be matched back to them through their
            // authorityEntityId; with duplicate ids the last entity wins.
            byId.put(authority.getId(), authority);
        }
        QueryCondition condition = roleEntryCondition(roleId, roleType)
                .addRestriction(RestrictionFactory.in("authorityEntityId", byId.keySet()));
        // A null authority type adds no filter, so entries of every authority type are attached.
        if (authorityType != null) {
            condition.addRestriction(RestrictionFactory.eq("authorityType", authorityType));
        }
        // Computed anew for each role pass. For example, entity E carries a detail with a null
        // source, so a custom role's entries on E are skipped. Entity F carries only details from
        // an earlier role pass, so it still collects details from later roles and can hold several
        // roles' details.
        Set<String> own = new HashSet<String>();
        if (source != null) {
            for (T authority : authorities) {
                for (AuthorityDetail detail : authority.getAuthorityDetailList()) {
                    if (detail.getAuthoritySource() == null) {
                        own.add(authority.getId());
                    }
                }
            }
        }
        for (AuthorityEntity entity : getSession().getAuthorityDAO().find(condition)) {
            T authority = byId.get(entity.getAuthorityEntityId());
            // The IN restriction already limits entries to listed entities; the null check still
            // guards the map lookup.
            if (authority == null || own.contains(authority.getId())) {
                continue;
            }
            authority.getAuthorityDetailList().add(new AuthorityDetail().authorityType(entity.getAuthorityType())
                    .authorityValue(entity.getAuthority()).authoritySource(source));
        }
    }

    /* ****************************** writing entries ****************************** */

    @Override
    public void setDepAuthorityValue(String departmentId, String postId, AuthorityValue authorityValue, String authorityId,
                                     AuthorityType authorityType, boolean clearChildNodeAuth, boolean clearChildDepAuth) throws Exception {
        String depRoleId = getDepRoleId(departmentId, postId);
        if (clearChildDepAuth) {
            // With clearChildDepAuth, entries of the dep roles that subQueryAllChildIdsByDepRoleId
            // selects for this role, passing false, are removed on this entity and authority type.
            // A null subquery removes nothing.
            SubQuery childRoles = subQueryAllChildIdsByDepRoleId(depRoleId, false);
            if (childRoles != null) {
                getSession().getAuthorityDAO().remove(entityCondition(authorityId, authorityType)
                        .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                        .addRestriction(RestrictionFactory.inQuery("roleId", childRoles)));
            }
        }
        // The role's own entry is set after the child dep roles were cleared, through the same
        // path as the other role kinds.
        setAuthorityValue(depRoleId, RoleType.DEP, authorityValue, authorityId, authorityType, clearChildNodeAuth);
    }

    @Override
    public void setCustomAuthorityValue(String customRoleId, AuthorityValue authorityValue, String authorityId,
                                        AuthorityType authorityType, boolean clearChildNodeAuth) throws Exception {
        setAuthorityValue(customRoleId, RoleType.CUSTOM, authorityValue, authorityId, authorityType, clearChildNodeAuth);
    }

    @Override
    public void setUserAuthorityValue(String userId, AuthorityValue authorityValue, String authorityId,
                                      AuthorityType authorityType, boolean clearChildNodeAuth) throws Exception {
        setAuthorityValue(userId, RoleType.USER, authorityValue, authorityId, authorityType, clearChildNodeAuth);
    }

    @Override
    public void setUserAuthorityValue(String userId, AuthorityValue authorityValue, String authorityId,
                                      AuthorityType authorityType) throws Exception {
        // The short form never clears descendant nodes.
        setUserAuthorityValue(userId, authorityValue, authorityId, authorityType, false);
    }

    private void setAuthorityValue(String roleId, RoleType roleType, AuthorityValue authorityValue, String authorityId,
                                   AuthorityType authorityType, boolean clearChildNodeAuth) throws Exception {
        // Required because each of them is part of every removal condition below.
        if (roleId == null || authorityId == null || authorityType == null) {
            throw new IllegalArgumentException("roleId, authorityId and authorityType are required");
        }
        // The existing entry of the role on this entity and authority type is removed first.
        // Afterwards that key has at most the one entry added below.
        getSession().getAuthorityDAO().remove(roleEntryCondition(roleId, roleType)
                .addRestriction(RestrictionFactory.eq("authorityEntityId", authorityId))
                .addRestriction(RestrictionFactory.eq("authorityType", authorityType)));
        if (clearChildNodeAuth) {
            // With clearChildNodeAuth, the role's entries of the same authority type are also
            // removed on every node the subquery selects. Other roles' entries on those nodes
            // stay.
            SubQuery children = subQueryAllChildrenId(authorityId);
            if (children != null) {
                getSession().getAuthorityDAO().remove(roleEntryCondition(roleId, roleType)
                        .addRestriction(RestrictionFactory.inQuery("authorityEntityId", children))
                        .addRestriction(RestrictionFactory.eq("authorityType", authorityType)));
            }
        }
        // A null value adds nothing, so the call then only clears entries.
        if (authorityValue != null) {
            getSession().getAuthorityDAO().add(new AuthorityEntity().id(UUIDUtil.generate()).roleId(roleId).roleType(roleType)
                    .authorityEntityId(authorityId).authorityEntityType(getAuthorityEntityType())
                    .authorityType(authorityType).authority(authorityValue));
        }
        // Logged even when the value is null, that is, when the call only cleared entries.
        FineLoggerFactory.getLogger().info("Set authority {} of {} on {} for role {}({})", authorityValue, authorityType, authorityId, roleId, roleType);
    }

    @Override
    public void clearDepExternalAuthority(String departmentId, String postId) throws Exception {
        clearExternalAuthority(getDepRoleId(departmentId, postId), RoleType.DEP);
    }

    @Override
    public void clearCustomExternalAuthority(String customRoleId) throws Exception {
        clearExternalAuthority(customRoleId, RoleType.CUSTOM);
    }

    @Override
    public void clearUserExternalAuthority(String userId) throws Exception {
        clearExternalAuthority(userId, RoleType.USER);
    }

    private void clearExternalAuthority(String roleId, RoleType roleType) throws Exception {
        // Removes all of the role's entries on every entity and authority type of this
        // controller's entity type. Entries of other entity types are untouched.
        getSession().getAuthorityDAO().remove(roleEntryCondition(roleId, roleType));
        FineLoggerFactory.getLogger().info("Cleared external authority (type {}) of role {}({})", getAuthorityEntityType(), roleId, roleType);
    }

    @Override
    public List<AuthorityRecord> findAuthorityRecordByRoleId(String roleId, RoleType roleType) throws Exception {
        List<AuthorityRecord> records = new ArrayList<AuthorityRecord>();
        // Only entries of this controller's entity type are returned, across all its entities and
        // authority types.
        for (AuthorityEntity entity : getSession().getAuthorityDAO().find(roleEntryCondition(roleId, roleType))) {
            records.add(new AuthorityRecord().roleId(entity.getRoleId()).roleType(entity.getRoleType())
                    .authorityEntityId(entity.getAuthorityEntityId()).authorityType(entity.getAuthorityType())
                    .authorityValue(entity.getAuthority()));
        }
        return records;
    }

    @Override
    public void clearAuthorityWithRoleRestriction(Restriction restriction, String roleKey, RoleType roleType, String nodeId,
                                                  Set<AuthorityType> authorityTypes) throws Exception {
        // An empty set of authority types returns without removing anything.
        if (authorityTypes == null || authorityTypes.isEmpty()) {
            return;
        }
        QueryCondition condition = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()))
                .addRestriction(RestrictionFactory.eq("authorityEntityId", nodeId))
                .addRestriction(RestrictionFactory.eq("roleType", roleType))
                .addRestriction(RestrictionFactory.in("authorityType", new HashSet<AuthorityType>(authorityTypes)));
        // A given restriction replaces the roleId match, so roleKey is used only when the
        // restriction is null.
        condition.addRestriction(restriction != null ? restriction : RestrictionFactory.eq("roleId", roleKey));
        getSession().getAuthorityDAO().remove(condition);
    }

    private QueryCondition roleEntryCondition(String roleId, RoleType roleType) {
        // A new condition on each call, so callers can add restrictions without changing another
        // call's condition. Scoping to this entity type keeps controllers from touching each
        // other's entries.
        return QueryFactory.create().addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()))
                .addRestriction(RestrictionFactory.eq("roleId", roleId))
                .addRestriction(RestrictionFactory.eq("roleType", roleType));
    }

    private QueryCondition entityCondition(String authorityId, AuthorityType authorityType) {
        return QueryFactory.create().addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()))
                .addRestriction(RestrictionFactory.eq("authorityEntityId", authorityId))
                .addRestriction(RestrictionFactory.eq("authorityType", authorityType));
    }

    /**
     * The id of the dep role of a department and post; fails when there is none.
     */
    private String getDepRoleId(String departmentId, String postId) throws Exception {
        // Both are needed to find a dep role.
        if (departmentId == null || postId == null) {
            throw new IllegalArgumentException("departmentId and postId could not be null");
        }
        List<DepRoleEntity> depRoles = findDepRoleEntity(departmentId, postId);
        if (depRoles.isEmpty()) {
            throw new IllegalArgumentException("can't find depRole by departmentId: " + departmentId + " postId: " + postId);
        }
        // When several dep roles match, the first one returned is used.
        return depRoles.get(0).getId();
    }

    /* ****************************** grade rules ****************************** */

    /**
     * Sorts the roles the user holds into custom roles and dep roles.
     */
    protected void classifyUserRole(String userId, Set<String> customRoleIds, Set<String> depRoleIds) throws Exception {
        List<UserRoleMiddleEntity> memberships = getSession().getUserRoleMiddleDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", userId)));
        for (UserRoleMiddleEntity membership : memberships) {
            // Memberships of any other role type are ignored.
            if (membership.getRoleType() == RoleType.CUSTOM) {
                customRoleIds.add(membership.getRoleId());
            } else if (membership.getRoleType() == RoleType.DEP) {
                depRoleIds.add(membership.getRoleId());
            }
        }
    }

    /**
     * The rows of the entity class whose column value is not among those of the rows that the
     * reject restriction selects; null for a null reject restriction.
     */
    protected Restriction createUserRejectRestriction(String column, Class entityClass, Restriction rejectRestriction) {
        if (rejectRestriction == null) {
            return null;
        }
        // For column "id", this keeps the rows whose id is not among the distinct ids of rows
        // matching the reject restriction, which excludes every rejected row.
        return RestrictionFactory.notInQuery(column, createDistinctSubQuery(column, entityClass, rejectRestriction));
    }

    /**
     * Column in the subtrees of the accepted dep roles less the subtrees of rejected roles below
     * them; null when none is accepted.
     */
    protected Restriction createTreeRestriction(Set<String> inDepRoleIdSet, Set<String> notInDepRoleIdSet, String column) throws Exception {
        return createDepRoleTreeRestriction(inDepRoleIdSet, notInDepRoleIdSet, column);
    }

    /**
     * Adds the rule of a custom role the manager holds: its accept, less its own rejects and the
     * manager's own rejects.
     */
    protected void dealWithCustomRole(LinkedList<Restriction> roleRestrictions, Restriction userRoleRejectRestriction,
                                      List<Restriction> orRestrictions, String column, Class entityClass) {
        // Index 0 holds the accept restriction and index 1 the reject restriction. Without an
        // accept nothing is added, because rejects alone select nothing.
        Restriction accept = roleRestrictions.get(0);
        if (accept == null) {
            return;
        }
        List<Restriction> andRestrictions = new ArrayList<Restriction>();
        andRestrictions.add(accept);
        Restriction reject = createUserRejectRestriction(column, entityClass, roleRestrictions.get(1));
        if (reject != null) {
            andRestrictions.add(reject);
        }
        if (userRoleRejectRestriction != null) {
            andRestrictions.add(userRoleRejectRestriction);
        }
        // The role's accept and rejects are combined with AND into one branch of the OR list, so a
        // row selected by another branch still passes.
        orRestrictions.add(RestrictionFactory.and(andRestrictions));
    }

    /**
     * Adds the rule of one level of a dep role the manager holds (the role itself or an
     * ancestor): its accept, less its own rejects, the rejects of the levels below (collected in
     * childDepRoleRejectSubQueryList, to which this level's rejects are then added) and the
     * manager's own rejects.
     */
    protected void dealWithDepRole(LinkedList<Restriction> roleRestrictions, Restriction userRoleRejectRestriction,
                                   List<SubQuery> childDepRoleRejectSubQueryList, List<Restriction> orRestrictions,
                                   String column, Class entityClass) {
        Restriction accept = roleRestrictions.get(0);
        Restriction reject = roleRestrictions.get(1);
        if (accept != null) {
            List<Restriction> andRestrictions = new ArrayList<Restriction>();
            andRestrictions.add(accept);
            // Rejects recorded by levels handled in earlier calls exclude their rows from this
            // level's accept as well. For example, a role rejects X and its parent accepts X's
            // subtree: handling the role first keeps X out of the parent's branch.
            for (SubQuery childReject : childDepRoleRejectSubQueryList) {
                andRestrictions.add(RestrictionFactory.notInQuery(column, childReject));
            }
            Restriction ownReject = createUserRejectRestriction(column, entityClass, reject);
            if (ownReject != null) {
                andRestrictions.add(ownReject);
            }
            if (userRoleRejectRestriction != null) {
                andRestrictions.add(userRoleRejectRestriction);
            }
            orRestrictions.add(RestrictionFactory.and(andRestrictions));
        }
        if (reject != null) {
            // This level's reject is recorded even when it has no accept, and it applies only to
            // levels handled in later calls.
            childDepRoleRejectSubQueryList.add(createDistinctSubQuery(column, entityClass, reject));
        }
    }
}
