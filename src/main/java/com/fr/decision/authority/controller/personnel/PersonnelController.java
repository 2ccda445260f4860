package com.fr.decision.authority.controller.personnel;

import java.util.List;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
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

    /**
     * These four getters return the controllers this one was made with.
     */
    UserController getUserController();

    DepartmentController getDepartmentController();

    PostController getPostController();

    CustomRoleController getCustomRoleController();

    /**
     * Stores the department as given (its full path included; an empty parent is the top) with its
     * own dep role (no post), made by the department's creation type.
     */
    void addDepartment(Department department) throws Exception;

    /**
     * Stores the dep role as given; only an empty id is replaced by a new one.
     */
    void addDepRole(DepRole depRole) throws Exception;

    /**
     * Writes the given dep role over the stored one with the same id.
     */
    void updateDepRole(DepRole depRole) throws Exception;

    /**
     * Makes the user a member of the dep role; an existing membership is kept.
     */
    void connectUserDepRole(String userId, String depRoleId) throws Exception;

    /**
     * Makes the user a member of the custom role; an existing membership is kept, so connecting
     * twice leaves one row.
     */
    void connectUserCustomRole(String userId, String customRoleId) throws Exception;

    /**
     * Removes the user from the department post.
     */
    void disconnectUserDepRole(String userId, String depRoleId) throws Exception;

    /**
     * Removes the user's membership of the custom role.
     */
    void disconnectUserCustomRole(String userId, String customRoleId) throws Exception;

    /**
     * Removes the department post with its memberships and authority entries.
     */
    void removeDepRole(String depRoleId) throws Exception;

    /**
     * Removes the department posts whose department or post no longer exists.
     */
    void checkDepRole() throws Exception;

    /**
     * The user name and real name (an Object[] each) of the users of the condition not made by the
     * operation type.
     */
    List<Object> getDiffSourceUsers(OperationType operationType, QueryCondition condition) throws Exception;
}
