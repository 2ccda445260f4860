/*
 * Persists departments and the dep roles tied to them through the session's department, dep role
 * and post DAOs, and converts between data objects and entities with EntityConvertUtil. Each
 * department stores a full path built from its parent by parentChildPath, and each dep role stores
 * a path as well. A change of parent therefore rewrites the path prefix of the moved subtree, and
 * removal deletes a subtree matched by path prefix. Query methods map the caller's condition
 * through the department or dep role column mapper. Many then add a restriction built from nested
 * distinct subqueries over dep roles and user role rows, and the tree methods join departments
 * with the posts bound to them.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores departments and their dep roles; keeps the full paths of a moved department's subtree.
 */
public class DepartmentControllerImpl extends AbstractController<Department> implements DepartmentController {

    /**
     * The session supplies the DAOs used below; the constructor only hands it to
     * AbstractController.
     */
    public DepartmentControllerImpl(ControllerSession session) {
        super(session);
    }

    /**
     * A missing or invalid id is replaced by a generated one, and a missing parent becomes the
     * root. The full path is resolved before anything is written, so an unknown parent throws
     * IllegalArgumentException and leaves no partial rows. The department is then stored with a
     * dep role whose post id is empty and whose full path equals the department's; update later
     * finds that role through findDepRoleEntity(id, "").
     */
    @Override
    public void add(Department record) throws Exception {
        if (record == null) {
            throw new IllegalArgumentException("Department could not be null");
        }
        if (!isValidString(record.getId())) {
            record.setId(UUIDUtil.generate());
        }
        if (!isValidString(record.getParentId())) {
            record.setParentId(ROOT_DEPARTMENT_ID);
        }
        record.setFullPath(parentChildPath(record.getParentId()));
        record.setAlias(AliasUtils.getAlias(record.getName()));
        getSession().getDepartmentDAO().add(EntityConvertUtil.toDepartmentEntity(record));
        getSession().getDepRoleDAO().add(new DepRoleEntity().id(UUIDUtil.generate()).departmentId(record.getId())
                .postId("").fullPath(record.getFullPath()));
        FineLoggerFactory.getLogger().info("Added department {}", record);
    }

    @Override
    public Department getById(String id) throws Exception {
        return EntityConvertUtil.toDepartment(getSession().getDepartmentDAO().getById(id));
    }

    /**
     * A change of parent moves the department with its subtree: the full paths of the sub
     * departments and of the dep roles below are rewritten.
     */
    @Override
    public void update(Department record) throws Exception {
        // The stored row supplies the old full path that the subtree check and the path rewrite
        // compare against; the incoming record's own full path is ignored and recomputed from its
        // parent.
        DepartmentEntity old = getSession().getDepartmentDAO().getById(record.getId());
        if (old == null) {
            throw new IllegalArgumentException("Department with id " + record.getId() + " not exist");
        }
        if (!isValidString(record.getParentId())) {
            record.setParentId(ROOT_DEPARTMENT_ID);
        }
        String fullPath = parentChildPath(record.getParentId());
        // Rejects a move into the department's own subtree. Example: if the department's current
        // child path is P and the new parent lies below it, the new parent path already begins
        // with P plus the separator, so the test holds and nothing is written. Naming the
        // department as its own parent is rejected by the second test.
        if (childPath(fullPath, record.getId()).startsWith(childPath(old.getFullPath(), old.getId()) + PATH_SEPARATOR)
                || StringUtils.equals(record.getParentId(), record.getId())) {
            throw new IllegalArgumentException("A department could not be moved below itself");
        }
        record.setFullPath(fullPath);
        record.setAlias(AliasUtils.getAlias(record.getName()));
        // The department row is written before paths move; movePaths selects rows by the old child
        // path, and this row is not among them because its stored full path is its parent's path.
        getSession().getDepartmentDAO().update(EntityConvertUtil.toDepartmentEntity(record));
        // Paths are rewritten only when the parent path changed, so a rename or an unchanged
        // parent leaves the subtree untouched.
        if (!StringUtils.equals(old.getFullPath(), fullPath)) {
            movePaths(childPath(old.getFullPath(), old.getId()), childPath(fullPath, old.getId()));
            // The department's own post-less dep role carries the parent path, not the
            // department's child path, so movePaths does not reach it and it is set to the new
            // parent path here.
            for (DepRoleEntity role : findDepRoleEntity(record.getId(), "")) {
                getSession().getDepRoleDAO().update(role.fullPath(fullPath));
            }
        }
        FineLoggerFactory.getLogger().info("Updated department {}", record);
    }

    /**
     * Replaces the prefix oldPath with newPath on every department and dep role whose full path
     * equals oldPath or continues it after the separator; requiring the separator keeps out a path
     * that only shares leading characters with oldPath. Example: with an oldPath of 7 characters,
     * an entry whose path has 12 characters keeps its last 5 (the separator and what follows)
     * after newPath, and an entry equal to oldPath becomes exactly newPath.
     */
    private void movePaths(String oldPath, String newPath) throws Exception {
        Restriction below = RestrictionFactory.or(RestrictionFactory.eq("fullPath", oldPath),
                RestrictionFactory.startWith("fullPath", oldPath + PATH_SEPARATOR));
        for (DepartmentEntity entity : getSession().getDepartmentDAO().find(QueryFactory.create().addRestriction(below))) {
            getSession().getDepartmentDAO().update(entity.fullPath(newPath + entity.getFullPath().substring(oldPath.length())));
        }
        for (DepRoleEntity entity : getSession().getDepRoleDAO().find(QueryFactory.create().addRestriction(below))) {
            getSession().getDepRoleDAO().update(entity.fullPath(newPath + entity.getFullPath().substring(oldPath.length())));
        }
    }

    @Override
    public void remove(String id) throws Exception {
        // An unknown id is ignored, which also lets remove(QueryCondition) pass ids whose rows an
        // earlier subtree removal has already deleted.
        DepartmentEntity entity = getSession().getDepartmentDAO().getById(id);
        if (entity == null) {
            return;
        }
        // The subtree is the department itself, matched by id because its full path is its
        // parent's, plus every department whose path equals or continues its child path.
        String path = childPath(entity.getFullPath(), id);
        Restriction subtree = RestrictionFactory.or(RestrictionFactory.eq("id", id), RestrictionFactory.eq("fullPath", path),
                RestrictionFactory.startWith("fullPath", path + PATH_SEPARATOR));
        // Dep roles go first: they are selected by a subquery over the department table, so
        // deleting the departments first would leave that subquery empty and the roles in place.
        removeDepRoles(RestrictionFactory.inQuery("departmentId", createDistinctSubQuery("id", DepartmentEntity.class, subtree)));
        getSession().getDepartmentDAO().remove(QueryFactory.create().addRestriction(subtree));
        FineLoggerFactory.getLogger().info("Removed department by id (id={})", id);
    }

    @Override
    public void remove(QueryCondition queryCondition) throws Exception {
        // Ids are projected once, and each goes through remove(String) so that its sub departments
        // and dep roles are removed with it.
        for (Object id : getSession().getDepartmentDAO().findInProjection(toEntityCondition(queryCondition), "id")) {
            remove((String) id);
        }
    }

    @Override
    public List<Department> find(QueryCondition queryCondition) throws Exception {
        return toDepartments(getSession().getDepartmentDAO().find(toEntityCondition(queryCondition)));
    }

    @Override
    public Department findOne(QueryCondition queryCondition) throws Exception {
        return EntityConvertUtil.toDepartment(getSession().getDepartmentDAO().findOne(toEntityCondition(queryCondition)));
    }

    @Override
    public DataList<Department> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        DataList<DepartmentEntity> entities = getSession().getDepartmentDAO().findWithTotalCount(toEntityCondition(queryCondition));
        return new DataList<Department>().list(toDepartments(entities.getList())).totalCount(entities.getTotalCount());
    }

    @Override
    public List<Department> findChildren(String parentId, QueryCondition queryCondition) throws Exception {
        // The parentId restriction is added after the caller's condition is mapped, so only direct
        // children that also meet the caller's restrictions are returned.
        return find(copy(queryCondition).addRestriction(RestrictionFactory.eq("parentId", parentId)));
    }

    @Override
    public Department findParent(String departmentId) throws Exception {
        DepartmentEntity entity = getSession().getDepartmentDAO().getById(departmentId);
        // Null when the department does not exist; otherwise the parent is loaded by the stored
        // parentId.
        return entity == null ? null : getById(entity.getParentId());
    }

    @Override
    public List<Department> findByUser(String userId, QueryCondition queryCondition) throws Exception {
        // Read from the innermost query outward: this user's user role rows of role type DEP give
        // role ids, the dep roles with those ids give department ids, and the departments with
        // those ids are returned under the caller's condition.
        return find(copy(queryCondition).addRestriction(RestrictionFactory.inQuery("id", createDistinctSubQuery("departmentId",
                DepRoleEntity.class, RestrictionFactory.inQuery("id", createDistinctSubQuery("roleId", UserRoleMiddleEntity.class,
                        RestrictionFactory.and(RestrictionFactory.eq("userId", userId), RestrictionFactory.eq("roleType", RoleType.DEP))))))));
    }

    @Override
    public List<Department> findByPost(String postId, QueryCondition queryCondition) throws Exception {
        // Departments that have at least one dep role with this post id, under the caller's
        // condition.
        return find(copy(queryCondition).addRestriction(RestrictionFactory.inQuery("id",
                createDistinctSubQuery("departmentId", DepRoleEntity.class, RestrictionFactory.eq("postId", postId)))));
    }

    @Override
    public List<Department> findIn(String column, Collection<?> values, QueryCondition queryCondition) throws Exception {
        return find(copy(queryCondition).addRestriction(RestrictionFactory.in(column, values)));
    }

    @Override
    public DepRole getDepRole(String departmentId, String postId) throws Exception {
        List<DepRoleEntity> entities = findDepRoleEntity(departmentId, postId);
        // Takes the first dep role when several match the pair, and returns null when none does.
        return entities.isEmpty() ? null : EntityConvertUtil.toDepRole(entities.get(0));
    }

    @Override
    public DepRole getDepRoleById(String depRoleId) throws Exception {
        return EntityConvertUtil.toDepRole(getSession().getDepRoleDAO().getById(depRoleId));
    }

    @Override
    public List<DepRole> findDepRole(QueryCondition queryCondition) throws Exception {
        return toDepRoles(getSession().getDepRoleDAO().find(toDepRoleCondition(queryCondition)));
    }

    @Override
    public DataList<DepRole> findDepRoleWithTotalCount(QueryCondition queryCondition) throws Exception {
        DataList<DepRoleEntity> entities = getSession().getDepRoleDAO().findWithTotalCount(toDepRoleCondition(queryCondition));
        return new DataList<DepRole>().list(toDepRoles(entities.getList())).totalCount(entities.getTotalCount());
    }

    @Override
    public List<DepRole> findDepRoleByUser(String userId) throws Exception {
        // The dep roles the user is linked to through user role rows of role type DEP; unlike
        // findByUser, the condition is built fresh and carries no caller restrictions.
        return findDepRole(QueryFactory.create().addRestriction(RestrictionFactory.inQuery("id", createDistinctSubQuery("roleId",
                UserRoleMiddleEntity.class, RestrictionFactory.and(RestrictionFactory.eq("userId", userId),
                        RestrictionFactory.eq("roleType", RoleType.DEP))))));
    }

    @Override
    public List<DepItem> findDepTree(QueryCondition departmentCondition) throws Exception {
        // Builds a flat list in department order: each department item is followed by one item per
        // post bound to it, in post alias order, and every item carries the department id in
        // postDepartmentId. Example: departments A with posts x and y, and B with none, give A, x,
        // y, B.
        List<Department> departments = find(departmentCondition);
        Map<String, List<Post>> posts = findPostsOfDepartments(departments);
        List<DepItem> result = new ArrayList<DepItem>();
        for (Department department : departments) {
            DepItem item = new DepItem();
            item.setDepartment(department);
            item.setPostDepartmentId(department.getId());
            result.add(item);
            List<Post> departmentPosts = posts.get(department.getId());
            if (departmentPosts != null) {
                for (Post post : departmentPosts) {
                    DepItem postItem = new DepItem();
                    postItem.setPost(post);
                    postItem.setPostDepartmentId(department.getId());
                    result.add(postItem);
                }
            }
        }
        return result;
    }

    @Override
    public List<Department> findDepartmentTree(QueryCondition departmentCondition) throws Exception {
        // Collects the matched ids plus every segment of their full paths, so the ancestors named
        // in those paths are loaded too; the set keeps an id shared by several branches only once.
        Set<String> ids = new HashSet<String>();
        for (Department department : find(departmentCondition)) {
            ids.add(department.getId());
            if (StringUtils.isNotEmpty(department.getFullPath())) {
                ids.addAll(Arrays.asList(department.getFullPath().split(PATH_SEPARATOR)));
            }
        }
        // Returns early on an empty set rather than querying with an in-restriction that has no
        // values.
        if (ids.isEmpty()) {
            return new ArrayList<Department>();
        }
        // This second query drops the caller's condition, so ancestors are returned even if they
        // would not match it; the list is ordered by full path first and alias second.
        return find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", ids)).addSort("fullPath").addSort("alias"));
    }

    @Override
    public List<Department> findHasChildOrPost(Set<String> departmentIds, QueryCondition departmentCondition) throws Exception {
        // Null or empty ids give an empty list without any query.
        if (departmentIds == null || departmentIds.isEmpty()) {
            return new ArrayList<Department>();
        }
        Set<String> ids = new HashSet<String>();
        // Only the child lookup is narrowed by the caller's condition; each matching child marks
        // its parent.
        for (Department child : find(copy(departmentCondition).addRestriction(RestrictionFactory.in("parentId", departmentIds)))) {
            ids.add(child.getParentId());
        }
        // A dep role with a non-empty post id marks a department that has a post; the post-less
        // role that add gives every department is excluded by the neq test.
        for (DepRoleEntity role : getSession().getDepRoleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.in("departmentId", departmentIds))
                .addRestriction(RestrictionFactory.neq("postId", "")))) {
            ids.add(role.getDepartmentId());
        }
        if (ids.isEmpty()) {
            return new ArrayList<Department>();
        }
        // The final lookup returns the marked departments themselves, without the caller's
        // condition.
        return find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", ids)));
    }

    /**
     * The posts of each of the departments, by department id, sorted by alias.
     */
    private Map<String, List<Post>> findPostsOfDepartments(List<Department> departments) throws Exception {
        Map<String, List<Post>> result = new HashMap<String, List<Post>>();
        Set<String> departmentIds = new HashSet<String>();
        for (Department department : departments) {
            departmentIds.add(department.getId());
        }
        // Empty input returns an empty map without touching the DAOs.
        if (departmentIds.isEmpty()) {
            return result;
        }
        // Only roles that have a post are fetched, so a department with no post has no key in the
        // map, and findDepTree reads null for it.
        List<DepRoleEntity> roles = getSession().getDepRoleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.in("departmentId", departmentIds))
                .addRestriction(RestrictionFactory.neq("postId", "")));
        Set<String> postIds = new HashSet<String>();
        for (DepRoleEntity role : roles) {
            postIds.add(role.getPostId());
        }
        if (postIds.isEmpty()) {
            return result;
        }
        List<Post> sortedPosts = new ArrayList<Post>();
        // Posts are loaded once in alias order and then spread over their departments, so each
        // department's list keeps that order, and a post bound to several departments appears in
        // each of their lists. The nested loop costs one comparison per post and role pair.
        for (PostEntity entity : getSession().getPostDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.in("id", postIds)).addSort("alias"))) {
            sortedPosts.add(EntityConvertUtil.toPost(entity));
        }
        for (Post post : sortedPosts) {
            for (DepRoleEntity role : roles) {
                if (StringUtils.equals(role.getPostId(), post.getId())) {
                    List<Post> list = result.get(role.getDepartmentId());
                    if (list == null) {
                        list = new ArrayList<Post>();
                        result.put(role.getDepartmentId(), list);
                    }
                    list.add(post);
                }
            }
        }
        return result;
    }

    /**
     * The full path of a new child of the parent department (empty below the root).
     */
    private String parentChildPath(String parentId) throws Exception {
        // Root-level departments get an empty full path. Any other parent must exist, and its
        // child path, built by childPath from the parent's full path and id, becomes the new path.
        if (ROOT_DEPARTMENT_ID.equals(parentId)) {
            return "";
        }
        DepartmentEntity parent = getSession().getDepartmentDAO().getById(parentId);
        if (parent == null) {
            throw new IllegalArgumentException("Parent department with id " + parentId + " not exist");
        }
        return childPath(parent.getFullPath(), parentId);
    }

    private static QueryCondition copy(QueryCondition queryCondition) {
        // A null condition becomes an empty one; otherwise the field names in its restrictions are
        // renamed through the department mapper before callers add restrictions of their own.
        return queryCondition == null ? QueryFactory.create() : queryCondition.convertRestrictionColumnNames(EntityMapper.DEPARTMENT_MAPPER.getMap());
    }

    private static QueryCondition toEntityCondition(QueryCondition queryCondition) {
        return copy(queryCondition);
    }

    private static QueryCondition toDepRoleCondition(QueryCondition queryCondition) {
        // Same as copy, but with the dep role mapper, for conditions that name DepRole fields.
        return queryCondition == null ? QueryFactory.create() : queryCondition.convertRestrictionColumnNames(EntityMapper.DEP_ROLE_MAPPER.getMap());
    }

    private static List<Department> toDepartments(List<DepartmentEntity> entities) {
        List<Department> result = new ArrayList<Department>();
        for (DepartmentEntity entity : entities) {
            result.add(EntityConvertUtil.toDepartment(entity));
        }
        return result;
    }

    private static List<DepRole> toDepRoles(List<DepRoleEntity> entities) {
        List<DepRole> result = new ArrayList<DepRole>();
        for (DepRoleEntity entity : entities) {
            result.add(EntityConvertUtil.toDepRole(entity));
        }
        return result;
    }
}
