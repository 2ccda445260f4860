/*
 * Serves department and post lookups for one user, limited to what that user manages. Department
 * and dep-role lookups go to the GradeAuthorityController held by AuthorityContext, with userId
 * passed along. Post lookups go to the shared post controller. Results are flat DepItem lists:
 * matching departments are added first, then posts, using the inherited departments2DepItems and
 * posts2DepItems helpers.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonPostController extends AbstractPostController {

    /**
     * Shared instance; the class declares no instance fields, so one object can serve every
     * caller.
     */
    public static final CommonPostController KEY = new CommonPostController();

    /**
     * Fetched from AuthorityContext on every call rather than cached, so each method uses
     * whichever GradeAuthorityController the context holds at that moment.
     */
    protected GradeAuthorityController getAuthorityController() throws Exception {
        return AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class);
    }

    protected AuthorityType getAuthorityType() {
        return AuthorizeAuthorityType.TYPE;
    }

    @Override
    public DepItem[] getDepPositionsUnderParentDepartment(String userId, String parentDepartId) throws Exception {
        List<DepItem> depItemList = new ArrayList<DepItem>();
        // The alias sort goes into the query, and the user-source condition wraps a fresh query,
        // so it carries no earlier restrictions.
        QueryCondition departmentCondition = getUserSourceCondition(QueryFactory.create())
                .addSort("alias");
        departmentCondition.addRestriction(RestrictionFactory.eq("parentId", parentDepartId));

        List<Department> departments = getAuthorityController().findManagerDepartmentsWithFake(departmentCondition, userId);
        // Sorts the returned list by alias again in memory, so the final order does not depend on
        // how findManagerDepartmentsWithFake builds its list.
        Collections.sort(departments, new Comparator<Department>() {
            @Override
            public int compare(Department dep, Department dep2) {
                return ComparatorUtils.compare(dep.getAlias(), dep2.getAlias());
            }
        });

        // Departments go in before any posts, so child departments always come first in the
        // returned array.
        departments2DepItems(departments, depItemList);

        // With a null or empty parent id, only departments are returned and no post lookup runs.
        if (StringUtils.isNotEmpty(parentDepartId)) {
            // Looks the parent up by id through the WithoutFake variant; if the user gets nothing
            // back for it, the child departments are still returned but its posts are not.
            List<Department> parent = getAuthorityController().findManagerDepartmentsWithoutFake(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("id", parentDepartId)), userId);
            if (parent == null || parent.isEmpty()) {
                return depItemList.toArray(new DepItem[0]);
            }

            // Posts get their own user-source condition and alias sort; the department condition
            // is not reused because it carries the parentId restriction.
            QueryCondition postCondition = getUserSourceCondition(QueryFactory.create())
                    .addSort("alias");
            List<Post> posts = AuthorityContext.getInstance().getPostController().findByDepartment(parentDepartId, postCondition);
            posts2DepItems(posts, depItemList, parentDepartId);
        }

        return depItemList.toArray(new DepItem[0]);
    }

    @Override
    QueryCondition createManagerDepRoleQueryCondition(String userId, QueryCondition condition) throws Exception {
        return getAuthorityController().createManagerDepRoleQueryCondition(condition, userId);
    }

    @Override
    List<DepRole> findManagerDepRole(String userId, QueryCondition depRoleCondition) throws Exception {
        return getAuthorityController().findManagerDepRole(depRoleCondition, userId);
    }

    @Override
    List<Department> findManagerDepartments(String userId, QueryCondition condition) throws Exception {
        return getAuthorityController().findManagerDepartmentsWithFake(condition, userId);
    }

    @Override
    public DepItem[] getDepartmentPostTree(String userId) throws Exception {
        List<DepItem> depItemList = new ArrayList<DepItem>();
        /* 用户源 */
        QueryCondition departmentCondition = getUserSourceCondition(QueryFactory.create());
        List<Department> departments = getAuthorityController().findManagerDepartmentsWithFake(departmentCondition, userId);
        for (Department department : departments) {
            String departmentId = department.getId();
            department2DepItems(department, depItemList);
            // Posts are loaded only for departments whose authority detail list is empty; other
            // departments are added without posts. This post query uses a bare condition, with no
            // user-source condition and no sort.
            if (department.getAuthorityDetailList().isEmpty()) {
                List<Post> posts = AuthorityContext.getInstance().getPostController().findByDepartment(departmentId, QueryFactory.create());
                posts2DepItems(posts, depItemList, departmentId);
            }
        }

        return depItemList.toArray(new DepItem[0]);
    }

}
