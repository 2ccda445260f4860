/*
 * Department and post lookups for the KEY instance that never use userId. Children and posts come
 * directly from the context's department and post controllers. The full tree comes from a single
 * findDepTree call. Each hook that graded controllers use to narrow by manager either passes the
 * condition through or runs a plain find.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;

import java.util.ArrayList;
import java.util.List;

public class SuperPostController extends AbstractPostController {

    public static final SuperPostController KEY = new SuperPostController();

    private SuperPostController() {
    }

    @Override
    public DepItem[] getDepPositionsUnderParentDepartment(String userId, String pId) throws Exception {
        List<DepItem> depItemList = new ArrayList<DepItem>();
        /* 用户源 */
        QueryCondition departmentCondition = getUserSourceCondition(QueryFactory.create()).addSort("alias");

        // Child departments come from findChildren with the alias sort in the query; no in-memory
        // re-sort follows.
        List<Department> departments = AuthorityContext.getInstance().getDepartmentController().findChildren(
                pId, departmentCondition
        );

        departments2DepItems(departments, depItemList);

        // With a null or empty pId, the result holds departments only. Otherwise the parent's
        // posts follow its child departments, with no check that the parent exists.
        if (StringUtils.isNotEmpty(pId)) {
            // The posts query is built fresh from its own user-source condition and alias sort.
            QueryCondition postCondition = getUserSourceCondition(QueryFactory.create()).addSort("alias");
            List<Post> posts = AuthorityContext.getInstance().getPostController().findByDepartment(pId, postCondition);
            posts2DepItems(posts, depItemList, pId);
        }

        return depItemList.toArray(new DepItem[0]);
    }

    @Override
    public DepItem[] getDepartmentPostTree(String userId) throws Exception {
        /* 用户源 */
        QueryCondition departmentCondition = getUserSourceCondition(QueryFactory.create());

        // findDepTree returns DepItems directly, so no conversion helper is needed.
        List<DepItem> depPosts = AuthorityContext.getInstance().getDepartmentController().findDepTree(departmentCondition);

        return depPosts.toArray(new DepItem[0]);
    }

    @Override
    QueryCondition createManagerDepRoleQueryCondition(String userId, QueryCondition condition) {
        // Passes the condition through unchanged, so dep-role queries get no manager restriction.
        return condition;
    }

    @Override
    List<DepRole> findManagerDepRole(String userId, QueryCondition condition) throws Exception {
        // Plain dep-role lookup on the department controller; userId is not used.
        return AuthorityContext.getInstance().getDepartmentController().findDepRole(condition);
    }

    @Override
    List<Department> findManagerDepartments(String userId, QueryCondition condition) throws Exception {
        // Plain department find with the caller's condition; userId is not used.
        return AuthorityContext.getInstance().getDepartmentController().find(condition);
    }
}
