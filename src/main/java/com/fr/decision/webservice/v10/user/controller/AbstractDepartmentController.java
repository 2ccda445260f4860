package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.data.Department;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.query.condition.QueryCondition;

/**
 * The departments of the management pages as the operator may see them. Subclasses narrow the
 * queries to what the operator manages.
 */
public abstract class AbstractDepartmentController extends AbstractServiceController {

    /**
     * The root of the department tree, the node above the top departments.
     */
    public Department getDepRoleRoot(String userId) throws Exception {
        // A new root is built on every call, so the privilege marks set on it below stay with this
        // operator's answer alone.
        Department root = new Department().id(AbstractController.ROOT_DEPARTMENT_ID)
                .name(InterProviderFactory.getProvider().getLocText("Dec-Basic_Department"));
        // Subclasses mark here what the operator may do on the root; the base class leaves the
        // root unmarked.
        setRootDepartmentPrivilegeDetails(userId, root);
        return root;
    }

    public abstract Department[] getDepartmentsUnderParentDepartment(String userId, String parentDepartId) throws Exception;

    public abstract Department[] searchDepartments(String userId, String keyword) throws Exception;

    public abstract Department[] getDepartmentTree(String userId) throws Exception;

    /**
     * Narrows the department condition to the departments the operator manages.
     */
    abstract QueryCondition createManagerDepartmentCondition(String userId, QueryCondition condition) throws Exception;

    /**
     * Marks on the root what the operator may do there; nothing by default.
     */
    void setRootDepartmentPrivilegeDetails(String userId, Department department) throws Exception {
    }
}
