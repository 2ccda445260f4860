/*
 * Serves user-list queries for a caller with no scope limits, through one shared instance. Each
 * method reads page, count and keyword from the request parameter, builds a query condition with
 * helpers from the parent class or UserQueryUtils, and hands it to the user controller from
 * AuthorityContext. Several methods use a boolean to choose between a "selected" lookup and a
 * "remaining" lookup. Keyword searches on page 1 put exact matches in front of the paged list, and
 * the product-type methods walk the type key's parent chain to pick a lookup. The "All" variants
 * reuse the paged condition builder with page and count both 0.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.webservice.impl.user.UserPageQueryBasicParam;
import com.fr.decision.webservice.impl.user.UserProductTypeQueryParam;
import com.fr.decision.webservice.impl.user.UserQueryDepFilterParam;
import com.fr.decision.webservice.impl.user.type.UserProductType;
import com.fr.decision.webservice.utils.UserQueryUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;

import java.util.List;

/**
 * The condition helpers getPageQueryCondition and getGeneralPageCondition are inherited from
 * AbstractUserController.
 */
public class SuperUserController extends AbstractUserController {

    /**
     * The constructor is private, so this field is the only instance and every caller reaches the
     * controller through it.
     */
    public static final SuperUserController KEY = new SuperUserController();

    private SuperUserController() {

    }

    /**
     * Returns the incoming condition unchanged and adds no restriction for the manager, whatever
     * userId is given.
     */
    @Override
    public QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition originCondition, String userId) throws Exception {
        return originCondition;
    }

    @Override
    public DataList<User> findPageUsers(String currentUserId, UserPageQueryBasicParam userPageQueryBasicParam, QueryCondition originCondition) throws Exception {
        int page = userPageQueryBasicParam.getPage();
        int count = userPageQueryBasicParam.getCount();
        String keyword = userPageQueryBasicParam.getKeyword();
        // The caller's condition is the base that getPageQueryCondition extends with paging and
        // with a keyword search on the searchBy field. The result replaces the local reference and
        // goes straight to findWithTotalCount.
        originCondition = getPageQueryCondition(page, count, keyword, userPageQueryBasicParam.getSearchBy(), originCondition);
        return AuthorityContext.getInstance().getUserController().findWithTotalCount(originCondition);
    }

    @Override
    public DataList<User> findPageUsersPerfectMatch(String currentUserId, UserPageQueryBasicParam userPageQueryBasicParam, Restriction restriction) throws Exception {
        int page = userPageQueryBasicParam.getPage();
        int count = userPageQueryBasicParam.getCount();
        String keyword = userPageQueryBasicParam.getKeyword();
        // The restriction is wrapped in a fresh condition for each of the two queries, so the
        // paged query and the exact-match query below filter on the same terms.
        QueryCondition query = UserQueryUtils.getUserPageConditionExcludedPerfectMatch(page, count, keyword, QueryFactory.create().addRestriction(restriction));
        DataList<User> result = AuthorityContext.getInstance().getUserController().findWithTotalCount(query);
        // The extra unpaged lookup runs only for page 1 with a non-empty keyword. Its users are
        // put ahead of the paged list and only the list of result is replaced, so page 1 can hold
        // more than count entries. For example, with count 10, a full paged list and 2 exact
        // matches, page 1 returns 12 users.
        if (page == 1 && StringUtils.isNotEmpty(keyword)) {
            query = UserQueryUtils.getUserConditionOnlyPerfectMatch(keyword, QueryFactory.create().addRestriction(restriction));
            List<User> perfectMatchUsers = AuthorityContext.getInstance().getUserController().find(query);
            perfectMatchUsers.addAll(result.getList());
            result.setList(perfectMatchUsers);
        }
        return result;
    }

    @Override
    public DataList<User> findPageUsersByDepRoles(String currentUserId, UserPageQueryBasicParam userPageQueryBasicParam, UserQueryDepFilterParam depFilterParam) throws Exception {
        int page = userPageQueryBasicParam.getPage();
        int count = userPageQueryBasicParam.getCount();
        String keyword = userPageQueryBasicParam.getKeyword();
        boolean containsNoDepRoleUser = depFilterParam.isContainsNoDepRoleUser();

        // This is the same two-step search as findPageUsersPerfectMatch, but both lookups go
        // through findInDepRole with the selected department-role ids and the
        // containsNoDepRoleUser flag. The base condition here carries no extra restriction.
        QueryCondition query = UserQueryUtils.getUserPageConditionExcludedPerfectMatch(page, count, keyword, QueryFactory.create());
        DataList<User> result = AuthorityContext.getInstance().getUserController().findInDepRole(
                depFilterParam.getDepRoleIds(), containsNoDepRoleUser, query);
        // Only the list from this second DataList is used. Its count is dropped and the first
        // lookup's DataList is the one returned.
        if (page == 1 && StringUtils.isNotEmpty(keyword)) {
            query = UserQueryUtils.getUserConditionOnlyPerfectMatch(keyword, QueryFactory.create());
            List<User> perfectMatchUsers = AuthorityContext.getInstance().getUserController().findInDepRole(
                    depFilterParam.getDepRoleIds(), containsNoDepRoleUser, query).getList();
            perfectMatchUsers.addAll(result.getList());
            result.setList(perfectMatchUsers);
        }
        return result;
    }

    @Override
    public DataList<User> findPageUsersByDepartmentPost(String currentUserId, String departmentId, String postId, UserPageQueryBasicParam userPageQueryBasicParam, boolean needRemainingUsers) throws Exception {
        int page = userPageQueryBasicParam.getPage();
        int count = userPageQueryBasicParam.getCount();
        String keyword = userPageQueryBasicParam.getKeyword();
        // No exact-match step runs here. Paging and keyword are applied by
        // getGeneralPageCondition, and needRemainingUsers only picks which department/post lookup
        // receives that condition.
        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);
        return needRemainingUsers ?
                // 查询组织下职位不在岗位中的用户
                AuthorityContext.getInstance().getUserController().findNotOfDepartmentOrPost(departmentId, postId, userCondition) :
                // 查询组织下职位在岗位中的用户
                AuthorityContext.getInstance().getUserController().findByDepartmentAndPost(departmentId, postId, userCondition);
    }

    @Override
    public DataList<User> findAllUsersByDepartmentPost(String currentUserId, String departmentId, String postId, String keyword, boolean needRemainingUsers) throws Exception {
        // Same split as the paged version, but page and count are 0 rather than request values, so
        // only the keyword comes from the caller.
        QueryCondition userCondition = getGeneralPageCondition(0, 0, keyword);
        return needRemainingUsers ?
                // 查询组织下职位不在岗位中的用户
                AuthorityContext.getInstance().getUserController().findNotOfDepartmentOrPost(departmentId, postId, userCondition) :
                // 查询组织下职位在岗位中的用户
                AuthorityContext.getInstance().getUserController().findByDepartmentAndPost(departmentId, postId, userCondition);
    }

    @Override
    public DataList<User> findPageUsersInDepRolesByCustomRole(String currentUserId, String roleId, UserPageQueryBasicParam userPageQueryBasicParam, UserQueryDepFilterParam depFilterParam, boolean needRemainingUsers) throws Exception {
        int page = userPageQueryBasicParam.getPage();
        int count = userPageQueryBasicParam.getCount();
        String keyword = userPageQueryBasicParam.getKeyword();
        boolean containsNoDepRoleUser = depFilterParam.isContainsNoDepRoleUser();

        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);

        // The department-role ids and containsNoDepRoleUser are passed to both branches unchanged;
        // only the custom-role side of the lookup flips with needRemainingUsers.
        return needRemainingUsers ?
                // 查询在组织角色中，但是没有选中自定义角色的用户(剩余用户)
                AuthorityContext.getInstance().getUserController().findInDepRoleAndNotOfCustomRole(depFilterParam.getDepRoleIds(), roleId,
                        containsNoDepRoleUser, userCondition) :
                // 查询在组织角色中的，选中自定义角色的用户(已选用户)
                AuthorityContext.getInstance().getUserController().findByDepRoleAndCustomRole(depFilterParam.getDepRoleIds(), roleId,
                        containsNoDepRoleUser, userCondition);
    }

    @Override
    public DataList<User> findAllUsersInDepRolesByCustomRole(String currentUserId, String roleId, String keyword, UserQueryDepFilterParam depFilterParam, boolean needRemainingUsers) throws Exception {
        boolean containsNoDepRoleUser = depFilterParam.isContainsNoDepRoleUser();

        // Uses page and count 0 and an explicit keyword, in the same way as
        // findAllUsersByDepartmentPost.
        QueryCondition userCondition = getGeneralPageCondition(0, 0, keyword);

        return needRemainingUsers ?
                // 查询在组织角色中，但是没有选中自定义角色的用户(剩余用户)
                AuthorityContext.getInstance().getUserController().findInDepRoleAndNotOfCustomRole(depFilterParam.getDepRoleIds(), roleId,
                        containsNoDepRoleUser, userCondition) :
                // 查询在组织角色中的，选中自定义角色的用户(已选用户)
                AuthorityContext.getInstance().getUserController().findByDepRoleAndCustomRole(depFilterParam.getDepRoleIds(), roleId,
                        containsNoDepRoleUser, userCondition);
    }

    @Override
    public DataList<User> findPageUsersByCustomRole(String currentUserId, String roleId, UserPageQueryBasicParam userPageQueryBasicParam, boolean needRemainingUsers) throws Exception {
        int page = userPageQueryBasicParam.getPage();
        int count = userPageQueryBasicParam.getCount();
        String keyword = userPageQueryBasicParam.getKeyword();

        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);

        // Unlike the dep-role variant, neither branch here filters by department roles; the only
        // filter besides the paging condition is roleId.
        return needRemainingUsers ?
                // 查询没有勾选该自定义角色的用户(剩余用户)
                AuthorityContext.getInstance().getUserController().findNotOfCustomRole(roleId, userCondition) :
                // 查询已经勾选该自定义角色的用户(已选用户)
                AuthorityContext.getInstance().getUserController().findByCustomRole(roleId, userCondition);
    }

    @Override
    public DataList<User> findAllUsersByCustomRole(String currentUserId, String roleId, String keyword, boolean needRemainingUsers) throws Exception {

        QueryCondition userCondition = getGeneralPageCondition(0, 0, keyword);

        return needRemainingUsers ?
                // 查询没有勾选该自定义角色的用户(剩余用户)
                AuthorityContext.getInstance().getUserController().findNotOfCustomRole(roleId, userCondition) :
                // 查询已经勾选该自定义角色的用户(已选用户)
                AuthorityContext.getInstance().getUserController().findByCustomRole(roleId, userCondition);
    }

    @Override
    public DataList<User> findPageUsersInDepRolesByProductKey(String currentUserId, UserProductTypeQueryParam userProductTypeQueryParam, UserPageQueryBasicParam userPageQueryBasicParam,
                                                              UserQueryDepFilterParam depFilterParam, boolean needRemainingUsers) throws Exception {
        int page = userPageQueryBasicParam.getPage();
        int count = userPageQueryBasicParam.getCount();
        String keyword = userPageQueryBasicParam.getKeyword();
        boolean containsNoDepRoleUser = depFilterParam.isContainsNoDepRoleUser();

        // The quota node being viewed. The key of its parent decides which branch below is taken.
        UserProductTypeKey productTypeKey = userProductTypeQueryParam.getCurrentUserProductType();

        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);

        // There are three cases. Users already in this node are returned when needRemainingUsers
        // is false. Remaining users are returned when the node's parent key equals the root
        // UserProductTypeKey.KEY. Otherwise a between-types lookup is run from an ancestor key to
        // the keys returned by concat().
        if (!needRemainingUsers) {
            //用户配额模块 - 在组织角色中，查询当前节点的用户配额用户列表
            return AuthorityContext.getInstance().getUserController().findByDepRoleAndUserProductType(
                    depFilterParam.getDepRoleIds(), containsNoDepRoleUser, productTypeKey, false, userCondition);
        } else if (UserProductTypeKey.KEY.getKey().equals(productTypeKey.getParent().getKey())) {
            //用户配额模块 - 在组织角色中，查询当前节点的剩余用户列表
            return AuthorityContext.getInstance().getUserController().findInDepRoleAndNotOfUserProductType(
                    depFilterParam.getDepRoleIds(), containsNoDepRoleUser, productTypeKey, false, userCondition);
        }
        //用户配额模块 - 在组织角色中，查询当前节点的剩余用户列表
        UserProductTypeKey realParent = (UserProductTypeKey)productTypeKey.getRealParent();
        // For a node below the first level, the lower key of the range depends on the real parent.
        // If that parent type allows no quota (allowMax of 0 or less) and its no-limit editing is
        // off, the range starts at the root key; otherwise it starts at the real parent. For
        // example, a parent with allowMax 0 and no-limit off gives KEY, while allowMax 5 gives the
        // real parent.
        UserProductType parentType = UserProductType.fromKey(realParent);
        if (parentType.allowMax() <= 0 && !parentType.isNoLimitEditOpen()) {
            // Both between-lookups receive the same list built from
            // userProductTypeQueryParam.concat(); only the starting key differs.
            return AuthorityContext.getInstance().getUserController().findInDepRoleAndBetweenUserProductTypes(
                    depFilterParam.getDepRoleIds(), containsNoDepRoleUser, UserProductTypeKey.KEY,
                    ArrayUtils.toList(userProductTypeQueryParam.concat()), userCondition);
        }
        // 用户配额管理 - 在组织角色中，查询当前节点管理员的用户列表和剩余可选择的用户列表
        return AuthorityContext.getInstance().getUserController().findInDepRoleAndBetweenUserProductTypes(
                depFilterParam.getDepRoleIds(), containsNoDepRoleUser, (UserProductTypeKey)productTypeKey.getRealParent(),
                ArrayUtils.toList(userProductTypeQueryParam.concat()), userCondition);
    }

    @Override
    public DataList<User> findPageUsersByProductKey(String currentUserId, UserProductTypeQueryParam userProductTypeQueryParam,
                                                    UserPageQueryBasicParam userPageQueryBasicParam, boolean needRemainingUsers) throws Exception {

        int page = userPageQueryBasicParam.getPage();
        int count = userPageQueryBasicParam.getCount();
        String keyword = userPageQueryBasicParam.getKeyword();

        UserProductTypeKey productTypeKey = userProductTypeQueryParam.getCurrentUserProductType();

        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);

        // This has the same three-way branching as findPageUsersInDepRolesByProductKey, with the
        // department-role filter and containsNoDepRoleUser left out.
        if (!needRemainingUsers) {
            //用户配额模块 - 查询当前节点的用户配额用户列表
            return AuthorityContext.getInstance().getUserController().findByUserProductType(
                    productTypeKey, false, userCondition);
        } else if (UserProductTypeKey.KEY.getKey().equals(productTypeKey.getParent().getKey())) {
            //用户配额模块 - 查询当前节点的剩余用户列表
            return AuthorityContext.getInstance().getUserController().findNotOfUserProductType(productTypeKey, false, userCondition);
        }
        //用户配额模块 - 查询当前节点的剩余用户列表
        UserProductTypeKey realParent = (UserProductTypeKey)productTypeKey.getRealParent();
        UserProductType parentType = UserProductType.fromKey(realParent);
        // The same rule picks the starting key: a real parent with allowMax of 0 or less and
        // no-limit editing off falls back to the root KEY.
        if (parentType.allowMax() <= 0 && !parentType.isNoLimitEditOpen()) {
            return AuthorityContext.getInstance().getUserController().findBetweenUserProductTypes(
                    UserProductTypeKey.KEY, ArrayUtils.toList(userProductTypeQueryParam.concat()), userCondition);
        }
        // 用户配额管理 - 查询当前节点管理员的用户列表和剩余可选择的用户列表
        return AuthorityContext.getInstance().getUserController().findBetweenUserProductTypes(
                (UserProductTypeKey)productTypeKey.getRealParent(), ArrayUtils.toList(userProductTypeQueryParam.concat()), userCondition);
    }
}
