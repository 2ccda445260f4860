/*
 * Adds, renames, moves, deletes and lists departments and builds their name paths. Each change
 * first asks checkManaged whether the operator manages the department and, for add and move, the
 * target parent; it then checks sibling names with checkDuplicatedDepartment, writes through the
 * AuthorityContext controller and submits an operate message carrying the department's name path.
 * A null or empty parent id stands for the root department id throughout. Listing uses the
 * per-operator controller from ControllerFactory.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.data.Department;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门的增删改查: departments added, renamed, moved and deleted by an operator, who must manage
 * the department (or its new parent) unless the operator is the super admin. Sibling departments
 * have different names.
 */
public class DepartmentService {

    /**
     * Separator used by the one-argument getDepartmentFullPath.
     */
    private static final String DEFAULT_SEPARATOR = ",";

    private static volatile DepartmentService instance;

    public static DepartmentService getInstance() {
        if (instance == null) {
            synchronized (DepartmentService.class) {
                if (instance == null) {
                    instance = new DepartmentService();
                }
            }
        }
        return instance;
    }

    /**
     * Adds a department below the parent ("decision-dep-root" or empty for the top).
     *
     * @return the new department's tree node
     */
    public DepartmentPostBean addDepartment(String currentUserId, String parentId, String name) throws Exception {
        String realParentId = toParentId(parentId);
        // The parent is checked, not the new department, which does not exist yet; adding at the
        // top needs rights on the root.
        checkManaged(currentUserId, realParentId);
        checkDuplicatedDepartment(realParentId, name, null);
        Department record = new Department().name(name).parentId(realParentId)
                .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY).enable(true);
        AuthorityContext.getInstance().getDepartmentController().add(record);
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department",
                getDepartmentFullPath(record.getId()), "Dec-Log_Add"));
        return new DepartmentPostBean(record.getId(), false, false, toNodeParentId(realParentId), StringUtils.EMPTY, name);
    }

    public void renameDepartment(String currentUserId, String departmentId, String name) throws Exception {
        // checkManaged runs before getDepartment, so an id outside the operator's tree, an unknown
        // one included, gives NoPrivilegeException rather than IllegalArgumentException.
        checkManaged(currentUserId, departmentId);
        Department record = getDepartment(departmentId);
        if (!ComparatorUtils.equals(name, record.getName())) {
            // Only siblings under the same parent count, and the department itself is excluded.
            checkDuplicatedDepartment(record.getParentId(), name, departmentId);
        }
        record.setName(name);
        record.setLastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getDepartmentController().update(record);
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department",
                getDepartmentFullPath(departmentId), "Dec-Log_Update"));
    }

    /**
     * Moves the department with everything below it under the new parent.
     */
    public void moveDepartment(String currentUserId, String departmentId, String newParentId) throws Exception {
        String realParentId = toParentId(newParentId);
        // Both the department and its new parent must be managed.
        checkManaged(currentUserId, departmentId);
        checkManaged(currentUserId, realParentId);
        Department record = getDepartment(departmentId);
        // Checked even when the parent does not change; excluding the department's own id keeps
        // that case from failing on itself.
        checkDuplicatedDepartment(realParentId, record.getName(), departmentId);
        record.setParentId(realParentId);
        record.setLastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getDepartmentController().update(record);
        // Built after the update, so the log shows the new location.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department",
                getDepartmentFullPath(departmentId), "Dec-Log_Update"));
    }

    /**
     * Deletes the department with its sub departments, their posts links and memberships.
     */
    public void deleteDepartment(String currentUserId, String departmentId) throws Exception {
        checkManaged(currentUserId, departmentId);
        // The path must be built before removal; afterwards getById finds nothing and the path
        // would be empty.
        String fullPath = getDepartmentFullPath(departmentId);
        AuthorityContext.getInstance().getDepartmentController().remove(departmentId);
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department",
                fullPath, "Dec-Log_Delete"));
    }

    /**
     * The departments right below the parent that the operator may see, as tree nodes.
     */
    public List<DepartmentPostBean> getDepartmentsUnderParentDepartment(String currentUserId, String parentId) throws Exception {
        String realParentId = toParentId(parentId);
        Department[] departments = ControllerFactory.getInstance().getDepartmentController(currentUserId)
                .getDepartmentsUnderParentDepartment(currentUserId, realParentId);
        List<DepartmentPostBean> beans = new ArrayList<DepartmentPostBean>();
        for (Department department : departments) {
            DepartmentPostBean bean = new DepartmentPostBean(department.getId(), false, false,
                    toNodeParentId(realParentId), StringUtils.EMPTY, department.getName());
            // Copies the department's authority detail list onto the node.
            ControllerFactory.setDepartmentPrivilegeDetails(bean, department.getAuthorityDetailList());
            beans.add(bean);
        }
        return beans;
    }

    /**
     * The names of the department and of the departments above it, top first, joined by ",".
     */
    public String getDepartmentFullPath(String departmentId) throws Exception {
        Department department = AuthorityContext.getInstance().getDepartmentController().getById(departmentId);
        // An unknown id gives an empty path rather than an error.
        if (department == null) {
            return StringUtils.EMPTY;
        }
        return getDepartmentFullPath(department, DEFAULT_SEPARATOR);
    }

    /**
     * The names of the department and of the departments above it, top first, joined by the
     * separator.
     */
    public String getDepartmentFullPath(Department department, String separator) throws Exception {
        StringBuilder path = new StringBuilder(department.getName());
        // getFullPath holds the ancestors' ids. Walking them from last to first and inserting each
        // name at the front keeps their order: with ids a and b for A and B above C, the first
        // step gives "B,C" and the second "A,B,C". Ancestors that no longer exist are left out,
        // and an empty full path gives the name alone.
        if (StringUtils.isNotEmpty(department.getFullPath())) {
            String[] parentIds = department.getFullPath().split(AbstractController.PATH_SEPARATOR);
            for (int i = parentIds.length - 1; i >= 0; i--) {
                Department parent = AuthorityContext.getInstance().getDepartmentController().getById(parentIds[i]);
                if (parent != null) {
                    path.insert(0, parent.getName() + separator);
                }
            }
        }
        return path.toString();
    }

    private Department getDepartment(String departmentId) throws Exception {
        Department department = AuthorityContext.getInstance().getDepartmentController().getById(departmentId);
        if (department == null) {
            throw new IllegalArgumentException("Department " + departmentId + " does not exist");
        }
        return department;
    }

    /**
     * Refuses an operator who does not manage the department; everyone may work at the top
     * level only when allowed to manage the root.
     */
    private void checkManaged(String currentUserId, String departmentId) throws Exception {
        Department[] tree = ControllerFactory.getInstance().getDepartmentController(currentUserId).getDepartmentTree(currentUserId);
        // For the root the answer comes from getDepRoleRoot instead of the tree: an empty
        // authority detail list allows, a non-empty one refuses.
        if (ComparatorUtils.equals(departmentId, AbstractController.ROOT_DEPARTMENT_ID)) {
            Department root = ControllerFactory.getInstance().getDepartmentController(currentUserId).getDepRoleRoot(currentUserId);
            if (!root.getAuthorityDetailList().isEmpty()) {
                throw new NoPrivilegeException();
            }
            return;
        }
        // Elsewhere the department must be in the operator's tree and have an empty authority
        // detail list; a missing department or a non-empty list ends in NoPrivilegeException.
        for (Department department : tree) {
            if (ComparatorUtils.equals(department.getId(), departmentId) && department.getAuthorityDetailList().isEmpty()) {
                return;
            }
        }
        throw new NoPrivilegeException();
    }

    private void checkDuplicatedDepartment(String parentId, String name, String exceptId) throws Exception {
        // Filtering on both parent and name lets equal names live under different parents.
        List<Department> sameName = AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("parentId", parentId))
                .addRestriction(RestrictionFactory.eq("name", name)));
        for (Department department : sameName) {
            // exceptId lets a rename or move skip the department itself; null, as from add, counts
            // every match.
            if (!ComparatorUtils.equals(department.getId(), exceptId)) {
                throw new DuplicatedNameException();
            }
        }
    }

    private static String toParentId(String parentId) {
        // Maps null or empty to the root id, so later checks and queries always get a real parent
        // id.
        return StringUtils.isEmpty(parentId) ? AbstractController.ROOT_DEPARTMENT_ID : parentId;
    }

    private static String toNodeParentId(String parentId) {
        // Returns the id unchanged, so a top-level department's node reports the root id as its
        // parent.
        return parentId;
    }
}
