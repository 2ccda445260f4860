package com.fr.decision.authority.controller.personnel;

import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;

/**
 * The personnel controllers together (users, departments, posts and custom roles), and the raw
 * writes a personnel work (a sync) makes: records stored as given, with the ids and full paths
 * the work has worked out itself.
 */
public interface PersonnelController {

    UserController getUserController();

    DepartmentController getDepartmentController();

    PostController getPostController();

    CustomRoleController getCustomRoleController();

    /**
     * Stores the department as given (its full path included), without a dep role.
     */
    void addDepartment(Department department) throws Exception;

    void addDepRole(DepRole depRole) throws Exception;

    void updateDepRole(DepRole depRole) throws Exception;

    /**
     * Makes the user a member of the dep role; an existing membership is kept.
     */
    void connectUserDepRole(String userId, String depRoleId) throws Exception;

    void connectUserCustomRole(String userId, String customRoleId) throws Exception;
}
