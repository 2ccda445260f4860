package com.fr.decision.authority.controller.personnel;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * Hands out the personnel controllers it is made with and makes the raw writes of a personnel
 * work through the DAOs of the controller session.
 */
public class PersonnelControllerImpl implements PersonnelController {

    private final ControllerSession session;

    private final UserController userController;

    private final DepartmentController departmentController;

    private final PostController postController;

    private final CustomRoleController customRoleController;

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
        if (StringUtils.isEmpty(department.getId())) {
            department.setId(UUIDUtil.generate());
        }
        department.setAlias(AliasUtils.getAlias(department.getName()));
        session.getDepartmentDAO().add(EntityConvertUtil.toDepartmentEntity(department));
    }

    @Override
    public void addDepRole(DepRole depRole) throws Exception {
        if (StringUtils.isEmpty(depRole.getId())) {
            depRole.setId(UUIDUtil.generate());
        }
        session.getDepRoleDAO().add(EntityConvertUtil.toDepRoleEntity(depRole));
    }

    @Override
    public void updateDepRole(DepRole depRole) throws Exception {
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

    private void connect(String userId, String roleId, RoleType roleType) throws Exception {
        long count = session.getUserRoleMiddleDAO().count(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userId", userId))
                .addRestriction(RestrictionFactory.eq("roleId", roleId))
                .addRestriction(RestrictionFactory.eq("roleType", roleType)));
        if (count == 0) {
            session.getUserRoleMiddleDAO().add(new UserRoleMiddleEntity().id(UUIDUtil.generate()).userId(userId)
                    .roleId(roleId).roleType(roleType));
        }
    }
}
