/*
 * Department lookups for the KEY instance that ignore userId: all queries go straight to the
 * context's DepartmentController. Each one is limited only by the user-source condition, or by the
 * available user source's own condition, and never by what a given user manages.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.Department;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;

public class SuperDepartmentController extends AbstractDepartmentController {

    public static final SuperDepartmentController KEY = new SuperDepartmentController();

    private SuperDepartmentController() {
    }

    @Override
    public Department[] getDepartmentsUnderParentDepartment(String userId, String parentDepartId) throws Exception {
        // Lists direct children of parentDepartId, sorted by alias in the query; unlike the graded
        // variants there is no manager filter and no in-memory re-sort.
        List<Department> departmentList = AuthorityContext.getInstance().getDepartmentController().findChildren(
                parentDepartId,
                getUserSourceCondition(QueryFactory.create()).addSort("alias")
        );
        return departmentList.toArray(new Department[0]);
    }

    @Override
    public Department[] searchDepartments(String userId, String keyword) throws Exception {
        // The like-restriction on name and the cap of 10 go into the query before the available
        // user source wraps it. The matches are then handed to findDepartmentTree, whose list is
        // returned as is.
        QueryCondition departmentCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(
                //查询数据量最多10条
                QueryFactory.create().
                        count(10L).
                        addRestriction(RestrictionFactory.like("name", keyword))
        );
        List<Department> departments = AuthorityContext.getInstance().getDepartmentController().findDepartmentTree(departmentCondition);
        return departments.toArray(new Department[0]);
    }

    @Override
    public Department[] getDepartmentTree(String userId) throws Exception {
        // Same tree lookup with no keyword or row cap, limited only by the available user source.
        QueryCondition departmentCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(QueryFactory.create());
        List<Department> departments = AuthorityContext.getInstance().getDepartmentController().findDepartmentTree(departmentCondition);
        return departments.toArray(new Department[0]);
    }

    @Override
    QueryCondition createManagerDepartmentCondition(String userId, QueryCondition condition) {
        // Returns the condition untouched, so no manager-based restriction is added.
        return condition;
    }
}
