package com.fr.decision.authority.controller.personnel;

import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.UserController;

/**
 * Hands out the personnel controllers it is made with.
 */
public class PersonnelControllerImpl implements PersonnelController {

    private final UserController userController;

    private final DepartmentController departmentController;

    private final PostController postController;

    private final CustomRoleController customRoleController;

    public PersonnelControllerImpl(UserController userController, DepartmentController departmentController,
                                   PostController postController, CustomRoleController customRoleController) {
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
}
