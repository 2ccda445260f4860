/*
 * Department queries for a user, each scoped to the available user source and then filtered by
 * findManagerDepartmentsWithFake to what the user may manage. The root department gets a REJECT
 * detail when the user cannot see the root dep role. getAuthorityController and getAuthorityType
 * fix the authority controller and type that the methods use.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonDepartmentController extends AbstractDepartmentController {

    /**
     * Shared instance of this controller.
     */
    public static final CommonDepartmentController KEY = new CommonDepartmentController();

    protected GradeAuthorityController getAuthorityController() throws Exception {
        return AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class);
    }

    protected AuthorityType getAuthorityType() {
        return AuthorizeAuthorityType.TYPE;
    }

    /**
     * Supplies the manager-department condition to the parent class by delegating to the grade
     * authority controller.
     */
    @Override
    QueryCondition createManagerDepartmentCondition(String userId, QueryCondition condition) throws Exception {
        return getAuthorityController().createManagerDepartmentQueryCondition(condition, userId);
    }

    /**
     * Returns the direct children of parentDepartId within the user source, limited to those the
     * user may manage. The query already sorts by alias, and the list is sorted again by alias in
     * memory, so the returned order is by alias whatever order findManagerDepartmentsWithFake
     * yields.
     */
    @Override
    public Department[] getDepartmentsUnderParentDepartment(String userId, String parentDepartId) throws Exception {
        QueryCondition departmentCondition = getUserSourceCondition(QueryFactory.create()).addSort("alias");
        departmentCondition.addRestriction(RestrictionFactory.eq("parentId", parentDepartId));
        List<Department> departments = getAuthorityController().findManagerDepartmentsWithFake(departmentCondition, userId);
        Collections.sort(departments, new Comparator<Department>() {
            @Override
            public int compare(Department dep, Department dep2) {
                return ComparatorUtils.compare(dep.getAlias(), dep2.getAlias());
            }
        });
        return departments.toArray(new Department[0]);
    }

    @Override
    public Department[] searchDepartments(String userId, String keyword) throws Exception {
        // At most 10 departments whose name is like the keyword.
        QueryCondition departmentCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(
                QueryFactory.create().count(10).addRestriction(RestrictionFactory.like("name", keyword)));
        List<Department> departments = AuthorityContext.getInstance().getDepartmentController().find(departmentCondition);
        // For each hit, its own id and every id in its fullPath are gathered; a hit whose fullPath
        // holds two ids adds three ids, so its parents come back with it.
        Set<String> parentIds = new HashSet<String>();
        for (Department department : departments) {
            parentIds.add(department.getId());
            String fullPath = department.getFullPath();
            if (StringUtils.isNotEmpty(fullPath)) {
                String[] array = fullPath.split(AbstractController.PATH_SEPARATOR);
                parentIds.addAll(Arrays.asList(array));
            }
        }

        // No hits means no ids, so an empty array is returned without running a query with an
        // empty IN list.
        if (parentIds.isEmpty()) {
            return new Department[0];
        }
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.in("id", parentIds));
        List<Department> result = getAuthorityController().findManagerDepartmentsWithFake(queryCondition, userId);
        return result.toArray(new Department[0]);
    }

    @Override
    public Department[] getDepartmentTree(String userId) throws Exception {
        // All departments of the user source, filtered to those the user may manage.
        QueryCondition departmentCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(QueryFactory.create());
        List<Department> departments = getAuthorityController().findManagerDepartmentsWithFake(departmentCondition, userId);
        return departments.toArray(new Department[0]);
    }

    /**
     * Looks for the root dep role, by ROOT_DEP_ROLE_ID, among the roles the user manages. If none
     * comes back, the department's authority details are replaced with a single REJECT entry of
     * this controller's type; otherwise the department is left unchanged.
     */
    @Override
    void setRootDepartmentPrivilegeDetails(String userId, Department department) throws Exception {
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq("id", AbstractController.ROOT_DEP_ROLE_ID));
        List<DepRole> depRoles = getAuthorityController().findManagerDepRole(queryCondition, userId);
        if (depRoles.isEmpty()) {
            List<AuthorityDetail> details = new ArrayList<AuthorityDetail>();
            details.add(new AuthorityDetail().authorityType(getAuthorityType()).authorityValue(AuthorityValue.REJECT));
            department.setAuthorityDetailList(details);
        }
    }
}
