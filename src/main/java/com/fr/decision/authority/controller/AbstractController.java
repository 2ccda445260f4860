package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.extra.type.UserPropertyType;
import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the personnel and authority controllers: the session with the DAOs, and the shared
 * queries on users, their extra properties, authority entries and the dep role tree.
 * <p>
 * The dep role tree: the root dep role {@link #ROOT_DEP_ROLE_ID} holds every other. A
 * department's own role (post id "") has the department's full path (the ancestor department ids
 * joined by {@link #PATH_SEPARATOR}); its children are the roles whose full path is its own path
 * followed by its department id (the sub departments' roles and the department's posts).
 */
public abstract class AbstractController<T> {

    /**
     * Fixed ids: ensureRootDepRole writes the root with them, and the tree code recognises the
     * root by equality with this id.
     */
    public static final String ROOT_DEP_ROLE_ID = "decision-dep-role-root";

    public static final String ROOT_DEPARTMENT_ID = "decision-dep-root";

    /**
     * Joins department ids in full paths; for example, "A-_-B" belongs to a department under B,
     * which is under A. String.split reads it as a regex, and it has no special characters.
     */
    public static final String PATH_SEPARATOR = "-_-";

    private final ControllerSession session;

    protected AbstractController(ControllerSession session) {
        this.session = session;
    }

    protected ControllerSession getSession() {
        return session;
    }

    /**
     * Blank strings, including whitespace only, count as invalid.
     */
    protected static boolean isValidString(String value) {
        return StringUtils.isNotBlank(value);
    }

    /**
     * "select distinct column from entityClass where restriction"; null for a null restriction
     * (the callers build a null restriction when no rule selects anything).
     */
    protected static SubQuery createDistinctSubQuery(String column, Class entityClass, Restriction restriction) {
        if (restriction == null) {
            return null;
        }
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn(column, DataColumn.DISTINCT));
        subQuery.setEntityClass(entityClass);
        subQuery.setRestriction(restriction);
        return subQuery;
    }

    /* ****************************** users ****************************** */

    protected List<User> findUserByEntityCondition(QueryCondition condition) throws Exception {
        List<UserEntity> entities = getSession().getUserDAO().find(condition);
        return toUsersWithExtraProperties(entities);
    }

    protected DataList<User> findUserWithTotalCountByEntityCondition(QueryCondition condition) throws Exception {
        DataList<UserEntity> entities = getSession().getUserDAO().findWithTotalCount(condition);
        return new DataList<User>().list(toUsersWithExtraProperties(entities.getList())).totalCount(entities.getTotalCount());
    }

    private List<User> toUsersWithExtraProperties(List<UserEntity> entities) throws Exception {
        List<User> users = new ArrayList<User>();
        Set<String> ids = new HashSet<String>();
        for (UserEntity entity : entities) {
            users.add(EntityConvertUtil.toUser(entity));
            ids.add(entity.getId());
        }
        // The extra properties of all the users are read in one query. A user with none gets an
        // empty list.
        if (!ids.isEmpty()) {
            Map<String, List<ExtraPropertyEntity>> extraMap = findUserExtraPropertyEntityList(ids);
            for (User user : users) {
                putUserExtraProperties(user, extraMap.get(user.getId()));
            }
        }
        return users;
    }

    /**
     * The user extra properties of the given users, by user id; users without any are absent.
     */
    protected Map<String, List<ExtraPropertyEntity>> findUserExtraPropertyEntityList(Set<String> userIds) throws Exception {
        Map<String, List<ExtraPropertyEntity>> result = new HashMap<String, List<ExtraPropertyEntity>>();
        if (userIds == null || userIds.isEmpty()) {
            return result;
        }
        // Only user properties are read; the type restriction keeps other kinds out.
        List<ExtraPropertyEntity> entities = getSession().getExtraPropertyDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.in("relatedId", userIds))
                        .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
        for (ExtraPropertyEntity entity : entities) {
            List<ExtraPropertyEntity> list = result.get(entity.getRelatedId());
            if (list == null) {
                list = new ArrayList<ExtraPropertyEntity>();
                result.put(entity.getRelatedId(), list);
            }
            list.add(entity);
        }
        return result;
    }

    /**
     * Attaches the extra properties to the user; the password change time is also set from its
     * property (epoch milliseconds). A null list leaves the user without properties.
     */
    protected void putUserExtraProperties(User user, List<ExtraPropertyEntity> entities) {
        List<ExtraProperty> properties = new ArrayList<ExtraProperty>();
        if (entities != null) {
            for (ExtraPropertyEntity entity : entities) {
                properties.add(EntityConvertUtil.toExtraProperty(entity));
                // If the property appears more than once, the last one read wins. An empty value
                // leaves the time as it was.
                if (PasswordChangeTimeKey.KEY.getKey().equals(entity.getName()) && StringUtils.isNotEmpty(entity.getValue())) {
                    try {
                        // The value is epoch milliseconds, so "0" is the epoch. A value that does
                        // not parse clears the time instead of failing the read.
                        user.setPasswordChangeTime(new Date(Long.parseLong(entity.getValue())));
                    } catch (NumberFormatException ignore) {
                        user.setPasswordChangeTime(null);
                    }
                }
            }
        }
        user.setExtraProperties(properties);
    }

    /* ****************************** authority entries ****************************** */

    /**
     * Sorts the roles of a type that hold entries on the authority entity: a role with any ACCEPT
     * entry is accepted, a role with only REJECT entries is rejected. The details of each entry go
     * to the accept or reject map under the role id.
     */
    protected void calculationRoleAuthorityDetail(String authorityId, Class cls, int authorityEntityType, RoleType roleType,
                                                  Set<String> acceptRoleIds, Set<String> rejectRoleIds,
                                                  Map<String, List<AuthorityDetail>> acceptDetailMap,
                                                  Map<String, List<AuthorityDetail>> rejectDetailMap) throws Exception {
        List<AuthorityEntity> entities = getSession().getAuthorityDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("authorityEntityId", authorityId))
                        .addRestriction(RestrictionFactory.eq("authorityEntityType", authorityEntityType))
                        .addRestriction(RestrictionFactory.eq("roleType", roleType)));
        Map<String, List<AuthorityDetail>> accepts = new HashMap<String, List<AuthorityDetail>>();
        Map<String, List<AuthorityDetail>> rejects = new HashMap<String, List<AuthorityDetail>>();
        for (AuthorityEntity entity : entities) {
            // Any value but ACCEPT, null included, counts as a rejection.
            Map<String, List<AuthorityDetail>> target = entity.getAuthority() == AuthorityValue.ACCEPT ? accepts : rejects;
            List<AuthorityDetail> details = target.get(entity.getRoleId());
            if (details == null) {
                details = new ArrayList<AuthorityDetail>();
                target.put(entity.getRoleId(), details);
            }
            details.add(new AuthorityDetail().authorityType(entity.getAuthorityType()).authorityValue(entity.getAuthority()));
        }
        // The output sets and maps are added to, not cleared, so a caller can gather several role
        // types into them.
        for (Map.Entry<String, List<AuthorityDetail>> entry : accepts.entrySet()) {
            acceptRoleIds.add(entry.getKey());
            acceptDetailMap.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<AuthorityDetail>> entry : rejects.entrySet()) {
            // ACCEPT wins per role. A role with an ACCEPT for one authority type and a REJECT for
            // another is accepted, and its reject details are dropped.
            if (!accepts.containsKey(entry.getKey())) {
                rejectRoleIds.add(entry.getKey());
                rejectDetailMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The dep roles that hold an authority through the tree: each accepted role with its subtree,
     * less the subtrees of the rejected roles below it. Null when no role is accepted.
     */
    protected SubQuery createDepRoleSubQuery(Set<String> acceptRoleIds, Set<String> rejectRoleIds) throws Exception {
        Restriction restriction = createDepRoleTreeRestriction(acceptRoleIds, rejectRoleIds, "id");
        return restriction == null ? null : createDistinctSubQuery("id", DepRoleEntity.class, restriction);
    }

    /**
     * For each role of inSet: column in its subtree (itself included) and not in the subtree of any
     * role of notInSet that lies below it. Null when inSet is empty.
     */
    protected Restriction createDepRoleTreeRestriction(Set<String> inSet, Set<String> notInSet, String column) throws Exception {
        List<Restriction> orRestrictions = new ArrayList<Restriction>();
        // For example, accepting department role D and rejecting role E inside D gives: in
        // subtree(D) and not in subtree(E). A rejected role outside every accepted subtree changes
        // nothing.
        for (String inRoleId : inSet) {
            List<Restriction> andRestrictions = new ArrayList<Restriction>();
            SubQuery inSubQuery = subQueryAllChildIdsByDepRoleId(inRoleId, true);
            // A post role has no subtree, so it matches just itself.
            andRestrictions.add(inSubQuery != null ? RestrictionFactory.inQuery(column, inSubQuery) : RestrictionFactory.eq(column, inRoleId));
            for (String notInRoleId : notInSet) {
                // Each accepted and rejected pair costs one ancestor lookup, so the cost grows
                // with both sets. A role is not its own ancestor, so a rejected role equal to the
                // accepted one is not excluded.
                if (getAllDepRoleParentIdsByDepRoleId(notInRoleId).contains(inRoleId)) {
                    SubQuery notInSubQuery = subQueryAllChildIdsByDepRoleId(notInRoleId, true);
                    andRestrictions.add(notInSubQuery != null ? RestrictionFactory.notInQuery(column, notInSubQuery) : RestrictionFactory.neq(column, notInRoleId));
                }
            }
            orRestrictions.add(RestrictionFactory.and(andRestrictions));
        }
        return orRestrictions.isEmpty() ? null : RestrictionFactory.or(orRestrictions);
    }

    /**
     * The given dep role if the map has it, else its nearest ancestor that the map has; null when
     * none has. Roles read are kept in the cache.
     */
    protected DepRoleEntity findDepRoleEntityInDetailMap(DepRoleEntity depRoleEntity, Map<String, List<AuthorityDetail>> detailMap,
                                                         Map<String, DepRoleEntity> cache) throws Exception {
        DepRoleEntity current = depRoleEntity;
        // Each step reads the parent id and then the parent. Parents that are not found are not
        // cached and are read again on every call.
        while (current != null) {
            if (detailMap.containsKey(current.getId())) {
                return current;
            }
            String parentId = getParentIdByDepRoleId(current);
            // Reaching the root without a match, or a path whose parent role is missing, gives
            // null.
            if (parentId == null) {
                return null;
            }
            DepRoleEntity parent = cache.get(parentId);
            if (parent == null) {
                parent = getSession().getDepRoleDAO().getById(parentId);
                if (parent != null) {
                    cache.put(parentId, parent);
                }
            }
            current = parent;
        }
        return null;
    }

    /* ****************************** dep role tree ****************************** */

    /**
     * The dep roles of a department and post; a null id does not restrict its side.
     */
    protected List<DepRoleEntity> findDepRoleEntity(String departmentId, String postId) throws Exception {
        QueryCondition condition = QueryFactory.create();
        // A null id leaves its side open, while an empty post id selects department roles only.
        if (departmentId != null) {
            condition.addRestriction(RestrictionFactory.eq("departmentId", departmentId));
        }
        if (postId != null) {
            condition.addRestriction(RestrictionFactory.eq("postId", postId));
        }
        return getSession().getDepRoleDAO().find(condition);
    }

    /**
     * The ids of the dep roles below a department role (and the role itself withSelf); null when
     * the id is not a department role (a post role has no children).
     */
    protected SubQuery subQueryAllChildIdsByDepRoleId(String depRoleId, boolean withSelf) throws Exception {
        // The root has no department path, so its subtree is every role with withSelf, or every
        // role but the root without it.
        if (ROOT_DEP_ROLE_ID.equals(depRoleId)) {
            return createDistinctSubQuery("id", DepRoleEntity.class, withSelf ? RestrictionFactory.neq("id", null)
                    : RestrictionFactory.neq("id", ROOT_DEP_ROLE_ID));
        }
        DepRoleEntity entity = depRoleId == null ? null : getSession().getDepRoleDAO().getById(depRoleId);
        // Post roles (those with a non-empty post id) and missing ids have no subtree.
        if (entity == null || !"".equals(entity.getPostId()) || StringUtils.isEmpty(entity.getDepartmentId())) {
            return null;
        }
        // For example, department C with full path "A-_-B" gives "A-_-B-_-C". Its direct children
        // have exactly this path. Deeper ones start with it plus the separator, which keeps out a
        // sibling path such as "A-_-B-_-CD".
        String childPath = StringUtils.isEmpty(entity.getFullPath()) ? entity.getDepartmentId()
                : entity.getFullPath() + PATH_SEPARATOR + entity.getDepartmentId();
        Restriction children = RestrictionFactory.or(
                RestrictionFactory.eq("fullPath", childPath),
                RestrictionFactory.startWith("fullPath", childPath + PATH_SEPARATOR));
        return createDistinctSubQuery("id", DepRoleEntity.class,
                withSelf ? RestrictionFactory.or(children, RestrictionFactory.eq("id", depRoleId)) : children);
    }

    protected Set<String> getAllChildIdsByDepRoleId(String depRoleId) throws Exception {
        Set<String> result = new HashSet<String>();
        // Excludes the role itself, and is empty for a post role or a missing id.
        SubQuery subQuery = subQueryAllChildIdsByDepRoleId(depRoleId, false);
        if (subQuery != null) {
            for (Object id : getSession().getDepRoleDAO().findInProjection(
                    QueryFactory.create().addRestriction(RestrictionFactory.inQuery("id", subQuery)), "id")) {
                result.add((String) id);
            }
        }
        return result;
    }

    /**
     * The ids of the department roles of the departments on a full path, and the root role.
     */
    protected Set<String> getAllDepRoleParentIdsByFullPath(String fullPath) throws Exception {
        Set<String> result = new HashSet<String>();
        // The root is an ancestor of every role, so it is in the set even for an empty path.
        result.add(ROOT_DEP_ROLE_ID);
        if (StringUtils.isNotEmpty(fullPath)) {
            List<String> departmentIds = new ArrayList<String>();
            // For example, "A-_-B" gives the roles of A and B that have an empty post id. A
            // department without such a role adds nothing.
            for (String id : fullPath.split(PATH_SEPARATOR)) {
                departmentIds.add(id);
            }
            for (Object id : getSession().getDepRoleDAO().findInProjection(
                    QueryFactory.create().addRestriction(RestrictionFactory.in("departmentId", departmentIds))
                            .addRestriction(RestrictionFactory.eq("postId", "")), "id")) {
                result.add((String) id);
            }
        }
        return result;
    }

    protected Set<String> getAllDepRoleParentIdsByDepRoleId(String depRoleId) throws Exception {
        DepRoleEntity entity = depRoleId == null ? null : getSession().getDepRoleDAO().getById(depRoleId);
        // The root and a missing role have no parents.
        if (entity == null || ROOT_DEP_ROLE_ID.equals(depRoleId)) {
            return new HashSet<String>();
        }
        return getAllDepRoleParentIdsByFullPath(entity.getFullPath());
    }

    protected String getParentIdByDepRoleId(String depRoleId) throws Exception {
        if (depRoleId == null || ROOT_DEP_ROLE_ID.equals(depRoleId)) {
            return null;
        }
        return getParentIdByDepRoleId(getSession().getDepRoleDAO().getById(depRoleId));
    }

    protected DepRoleEntity getParentByDepRoleId(String depRoleId) throws Exception {
        String parentId = getParentIdByDepRoleId(depRoleId);
        return parentId == null ? null : getSession().getDepRoleDAO().getById(parentId);
    }

    /**
     * The parent of a dep role: the role of the last department on its full path, or the root
     * role for a top level role; null for the root and for a missing role.
     */
    private String getParentIdByDepRoleId(DepRoleEntity entity) throws Exception {
        if (entity == null || ROOT_DEP_ROLE_ID.equals(entity.getId())) {
            return null;
        }
        String fullPath = entity.getFullPath();
        if (StringUtils.isEmpty(fullPath)) {
            // A top level role's parent is the root, but only when the root row exists.
            return getSession().getDepRoleDAO().getById(ROOT_DEP_ROLE_ID) != null ? ROOT_DEP_ROLE_ID : null;
        }
        // For example, "A-_-B" gives B. A post role's path ends with its own department, so its
        // parent is that department's role.
        String departmentId = fullPath.substring(fullPath.lastIndexOf(PATH_SEPARATOR) < 0 ? 0
                : fullPath.lastIndexOf(PATH_SEPARATOR) + PATH_SEPARATOR.length());
        List<DepRoleEntity> parents = findDepRoleEntity(departmentId, "");
        // When one department has several roles with an empty post id, the first one found is
        // taken.
        return parents.isEmpty() ? null : parents.get(0).getId();
    }

    /**
     * Removes the dep roles matching the restriction with their memberships and their authority
     * entries.
     */
    protected void removeDepRoles(Restriction depRoleRestriction) throws Exception {
        // Memberships and authority entries are removed before the dep roles, because the id
        // subquery selects from the dep roles and would match nothing once they are gone.
        SubQuery depRoleIds = createDistinctSubQuery("id", DepRoleEntity.class, depRoleRestriction);
        getSession().getUserRoleMiddleDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                .addRestriction(RestrictionFactory.inQuery("roleId", depRoleIds)));
        getSession().getAuthorityDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                .addRestriction(RestrictionFactory.inQuery("roleId", depRoleIds)));
        getSession().getDepRoleDAO().remove(QueryFactory.create().addRestriction(depRoleRestriction));
    }

    /**
     * The full path of the children of a department: its own path followed by its id.
     */
    protected static String childPath(String fullPath, String departmentId) {
        // For example, childPath("A-_-B", "C") is "A-_-B-_-C", and an empty path gives just "C".
        return StringUtils.isEmpty(fullPath) ? departmentId : fullPath + PATH_SEPARATOR + departmentId;
    }
}
