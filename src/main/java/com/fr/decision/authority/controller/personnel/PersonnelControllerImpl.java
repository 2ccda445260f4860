/*
 * Hands out the four personnel controllers it is built with, and makes the raw writes of a
 * personnel work straight on the DAOs of the controller session, without going through those
 * controllers. addDepartment fills a missing id and parent, sets the alias from the name, then
 * stores the department and, after it, a dep role of its own with an empty post id. Memberships
 * are rows of the user role middle DAO, keyed by user id, role id and role type; connect counts
 * before it adds, so a repeat does nothing, and disconnect removes the matching rows.
 * removeDepRole clears a dep role's memberships and authority entries before the dep role itself,
 * and checkDepRole uses it for every dep role whose department or non-empty post is gone.
 */
package com.fr.decision.authority.controller.personnel;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands out the personnel controllers it is made with and makes the raw writes of a personnel
 * work through the DAOs of the controller session.
 */
public class PersonnelControllerImpl implements PersonnelController {

    /**
     * The source of every DAO this class writes to; each method fetches its DAO from here at call
     * time.
     */
    private final ControllerSession session;

    private final UserController userController;

    private final DepartmentController departmentController;

    private final PostController postController;

    private final CustomRoleController customRoleController;

    /**
     * Keeps the given controllers as they are, with no null check; the getters return these same
     * instances.
     */
    public PersonnelControllerImpl(ControllerSession session, UserController userController, DepartmentController departmentController,
                                   PostController postController, CustomRoleController customRoleController) {
        this.session = session;
        this.userController = userController;
        this.departmentController = departmentController;
        this.postController = postController;
        this.customRoleController = customRoleController;
    }

    @Override
    public UserController getUserController() {
        return userController;
    }

    @Override
    public DepartmentController getDepartmentController() {
        return departmentController;
    }

    @Override
    public PostController getPostController() {
        return postController;
    }

    @Override
    public CustomRoleController getCustomRoleController() {
        return customRoleController;
    }

    @Override
    public void addDepartment(Department department) throws Exception {
        // The id is filled first because the dep role built below takes its department id from
        // department.getId(); done later, the dep role would point at no department.
        if (StringUtils.isEmpty(department.getId())) {
            department.setId(UUIDUtil.generate());
        }
        // An empty parent means the top of the tree, so the department is hung under the root
        // department id.
        if (StringUtils.isEmpty(department.getParentId())) {
            department.setParentId(AbstractController.ROOT_DEPARTMENT_ID);
        }
        // The alias is always recomputed from the name, so any alias the caller set is
        // overwritten.
        department.setAlias(AliasUtils.getAlias(department.getName()));
        // The department row goes in before its dep role, whose department id refers to it.
        session.getDepartmentDAO().add(EntityConvertUtil.toDepartmentEntity(department));
        // A department has its own dep role (no post), as a department added by hand has.
        session.getDepRoleDAO().add(new DepRoleEntity().id(UUIDUtil.generate()).departmentId(department.getId()).postId("")
                .fullPath(department.getFullPath() == null ? "" : department.getFullPath())
                .creationType(department.getCreationType()).lastOperationType(department.getCreationType()));
    }

    @Override
    public void addDepRole(DepRole depRole) throws Exception {
        // Only a missing id is generated; the full path, department id, post id and operation
        // types are stored as the caller gave them.
        if (StringUtils.isEmpty(depRole.getId())) {
            depRole.setId(UUIDUtil.generate());
        }
        session.getDepRoleDAO().add(EntityConvertUtil.toDepRoleEntity(depRole));
    }

    @Override
    public void updateDepRole(DepRole depRole) throws Exception {
        // Nothing is filled in here, so the dep role must already carry the id of the stored row
        // it replaces.
        session.getDepRoleDAO().update(EntityConvertUtil.toDepRoleEntity(depRole));
    }

    @Override
    public void connectUserDepRole(String userId, String depRoleId) throws Exception {
        connect(userId, depRoleId, RoleType.DEP);
    }

    @Override
    public void connectUserCustomRole(String userId, String customRoleId) throws Exception {
        connect(userId, customRoleId, RoleType.CUSTOM);
    }

    /**
     * Dep and custom memberships share one table and differ only by role type, so the same role id
     * counts separately under each type. Example: connecting user u to dep role r twice finds a
     * count of 0 the first time and adds a row, then finds 1 and adds nothing.
     */
    private void connect(String userId, String roleId, RoleType roleType) throws Exception {
        long count = session.getUserRoleMiddleDAO().count(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userId", userId))
                .addRestriction(RestrictionFactory.eq("roleId", roleId))
                .addRestriction(RestrictionFactory.eq("roleType", roleType)));
        // Only an absent membership is added, which keeps at most one row for each user, role and
        // type through this path.
        if (count == 0) {
            session.getUserRoleMiddleDAO().add(new UserRoleMiddleEntity().id(UUIDUtil.generate()).userId(userId)
                    .roleId(roleId).roleType(roleType));
        }
    }

    @Override
    public void disconnectUserDepRole(String userId, String depRoleId) throws Exception {
        disconnect(userId, depRoleId, RoleType.DEP);
    }

    @Override
    public void disconnectUserCustomRole(String userId, String customRoleId) throws Exception {
        disconnect(userId, customRoleId, RoleType.CUSTOM);
    }

    @Override
    public void removeDepRole(String depRoleId) throws Exception {
        // Memberships go first, then the authority entries, then the dep role row; if a step
        // throws, the later ones are not run.
        session.getUserRoleMiddleDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleId", depRoleId))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP)));
        session.getAuthorityDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleId", depRoleId))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP)));
        session.getDepRoleDAO().remove(depRoleId);
    }

    @Override
    public void checkDepRole() throws Exception {
        // Every department id is loaded into a set once, so each dep role below is checked by a
        // set lookup rather than a query.
        Set<String> departmentIds = new HashSet<String>();
        for (DepartmentEntity department : session.getDepartmentDAO().find(QueryFactory.create())) {
            departmentIds.add(department.getId());
        }
        Set<String> postIds = new HashSet<String>();
        for (PostEntity post : session.getPostDAO().find(QueryFactory.create())) {
            postIds.add(post.getId());
        }
        // The root dep role is left out of the scan, so it is never removed here even if its
        // department id is not among the stored departments.
        for (DepRoleEntity depRole : session.getDepRoleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.neq("id", AbstractController.ROOT_DEP_ROLE_ID)))) {
            boolean noDepartment = !departmentIds.contains(depRole.getDepartmentId());
            // An empty post id marks a department's own dep role, so only a non-empty post id is
            // checked. Example: post id "" with an existing department is kept; post id "p1"
            // absent from the posts is removed.
            boolean noPost = StringUtils.isNotEmpty(depRole.getPostId()) && !postIds.contains(depRole.getPostId());
            if (noDepartment || noPost) {
                removeDepRole(depRole.getId());
            }
        }
    }

    @Override
    public List<Object> getDiffSourceUsers(OperationType operationType, QueryCondition condition) throws Exception {
        // A null condition becomes a fresh query; a given condition gets the restriction added to
        // that same object, so the caller's condition carries it afterwards.
        QueryCondition query = condition == null ? QueryFactory.create() : condition;
        query.addRestriction(RestrictionFactory.neq("creationType", operationType));
        List<Object> result = new ArrayList<Object>();
        // Each user becomes a two-element array, user name first, then real name, in the order the
        // DAO returns the users.
        for (UserEntity user : session.getUserDAO().find(query)) {
            result.add(new Object[]{user.getUserName(), user.getRealName()});
        }
        return result;
    }

    /**
     * Removes every row matching user, role and type together; a different role type with the same
     * ids is left alone.
     */
    private void disconnect(String userId, String roleId, RoleType roleType) throws Exception {
        session.getUserRoleMiddleDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userId", userId))
                .addRestriction(RestrictionFactory.eq("roleId", roleId))
                .addRestriction(RestrictionFactory.eq("roleType", roleType)));
    }
}
