/*
 * Persists posts through the post DAO and binds them to departments through dep role rows in the
 * dep role DAO. A post's own dep role has an empty department id and an empty path. Each
 * department binding gets a role whose full path is the department's child path, which is the path
 * DepartmentControllerImpl rewrites when the department moves. Removal clears dep roles before the
 * post row, and the queries map the caller's condition through the post mapper before adding
 * restrictions built on distinct subqueries over dep roles and user role rows.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.Post;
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
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores posts and binds them to departments through dep roles.
 */
public class PostControllerImpl extends AbstractController<Post> implements PostController {

    public PostControllerImpl(ControllerSession session) {
        super(session);
    }

    /**
     * A missing or invalid id is replaced by a generated one before the post and its
     * department-less dep role are written, so both rows refer to the same id.
     */
    @Override
    public void add(Post record) throws Exception {
        if (record == null) {
            throw new IllegalArgumentException("Post could not be null");
        }
        if (!isValidString(record.getId())) {
            record.setId(UUIDUtil.generate());
        }
        record.setAlias(AliasUtils.getAlias(record.getName()));
        getSession().getPostDAO().add(EntityConvertUtil.toPostEntity(record));
        getSession().getDepRoleDAO().add(new DepRoleEntity().id(UUIDUtil.generate()).departmentId("").postId(record.getId()).fullPath(""));
        FineLoggerFactory.getLogger().info("Added post {}", record);
    }

    @Override
    public Post getById(String id) throws Exception {
        return EntityConvertUtil.toPost(getSession().getPostDAO().getById(id));
    }

    /**
     * Only the post row changes; dep roles refer to the post by id and need no update. A null
     * record fails when its name is read.
     */
    @Override
    public void update(Post record) throws Exception {
        record.setAlias(AliasUtils.getAlias(record.getName()));
        getSession().getPostDAO().update(EntityConvertUtil.toPostEntity(record));
        FineLoggerFactory.getLogger().info("Updated post {}", record);
    }

    @Override
    public void remove(String id) throws Exception {
        // Dep roles are removed first, matched by post id, which covers both the department
        // bindings and the post's own role.
        removeDepRoles(RestrictionFactory.eq("postId", id));
        getSession().getPostDAO().remove(id);
        FineLoggerFactory.getLogger().info("Removed post by id (id={})", id);
    }

    @Override
    public void remove(QueryCondition queryCondition) throws Exception {
        // Ids are projected first and each is removed on its own, so every post also loses its dep
        // roles.
        for (Object id : getSession().getPostDAO().findInProjection(toEntityCondition(queryCondition), "id")) {
            remove((String) id);
        }
    }

    @Override
    public List<Post> find(QueryCondition queryCondition) throws Exception {
        return toPosts(getSession().getPostDAO().find(toEntityCondition(queryCondition)));
    }

    @Override
    public Post findOne(QueryCondition queryCondition) throws Exception {
        return EntityConvertUtil.toPost(getSession().getPostDAO().findOne(toEntityCondition(queryCondition)));
    }

    @Override
    public DataList<Post> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        DataList<PostEntity> entities = getSession().getPostDAO().findWithTotalCount(toEntityCondition(queryCondition));
        return new DataList<Post>().list(toPosts(entities.getList())).totalCount(entities.getTotalCount());
    }

    /**
     * Binds the post to the department; a binding that exists already is kept.
     */
    @Override
    public void addPostToDepartment(String postId, String departmentId) throws Exception {
        // Both ends must exist, and the department row is also needed for its full path.
        DepartmentEntity department = getSession().getDepartmentDAO().getById(departmentId);
        if (department == null || getSession().getPostDAO().getById(postId) == null) {
            throw new IllegalArgumentException("No department " + departmentId + " or post " + postId);
        }
        // An existing binding returns early, so repeated calls leave one dep role for the pair.
        if (!findDepRoleEntity(departmentId, postId).isEmpty()) {
            return;
        }
        // The role's path is the department's child path, which lies inside the subtree that a
        // move of the department rewrites.
        getSession().getDepRoleDAO().add(new DepRoleEntity().id(UUIDUtil.generate()).departmentId(departmentId).postId(postId)
                .fullPath(childPath(department.getFullPath(), departmentId)));
        FineLoggerFactory.getLogger().info("Added post(id={}) to department(id={})", postId, departmentId);
    }

    @Override
    public void removePostFromDepartment(String postId, String departmentId) throws Exception {
        // Only null is rejected; an empty departmentId passes this check and matches the post's
        // own role, whose department id is empty.
        if (postId == null || departmentId == null) {
            throw new IllegalArgumentException("postId and departmentId could not be null");
        }
        removeDepRoles(RestrictionFactory.and(RestrictionFactory.eq("postId", postId), RestrictionFactory.eq("departmentId", departmentId)));
        FineLoggerFactory.getLogger().info("Removed post(id={}) from department(id={})", postId, departmentId);
    }

    @Override
    public List<Post> findByDepartment(String departmentId, QueryCondition queryCondition) throws Exception {
        // The department's dep roles give post ids, and the posts with those ids are returned
        // under the caller's condition.
        return find(toEntityCondition(queryCondition).addRestriction(RestrictionFactory.inQuery("id",
                createDistinctSubQuery("postId", DepRoleEntity.class, RestrictionFactory.eq("departmentId", departmentId)))));
    }

    @Override
    public List<Post> findByUser(String userId, QueryCondition queryCondition) throws Exception {
        // Read from the innermost query outward: the user's role rows of type DEP give dep role
        // ids, those dep roles give post ids, and the posts with those ids are returned.
        return find(toEntityCondition(queryCondition).addRestriction(RestrictionFactory.inQuery("id",
                createDistinctSubQuery("postId", DepRoleEntity.class, RestrictionFactory.inQuery("id",
                        createDistinctSubQuery("roleId", UserRoleMiddleEntity.class, RestrictionFactory.and(
                                RestrictionFactory.eq("userId", userId), RestrictionFactory.eq("roleType", RoleType.DEP))))))));
    }

    @Override
    public List<Post> findIn(String column, Collection<?> values, QueryCondition queryCondition) throws Exception {
        return find(toEntityCondition(queryCondition).addRestriction(RestrictionFactory.in(column, values)));
    }

    private static QueryCondition toEntityCondition(QueryCondition queryCondition) {
        // A null condition becomes an empty one; otherwise its restriction column names are mapped
        // through the post mapper.
        return queryCondition == null ? QueryFactory.create() : queryCondition.convertRestrictionColumnNames(EntityMapper.POST_MAPPER.getMap());
    }

    private static List<Post> toPosts(List<PostEntity> entities) {
        List<Post> result = new ArrayList<Post>();
        for (PostEntity entity : entities) {
            result.add(EntityConvertUtil.toPost(entity));
        }
        return result;
    }
}
