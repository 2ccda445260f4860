/*
 * Answers paged and unpaged user searches for a manager user. The work is split between the
 * GradeAuthorityController, which takes userId and limits results by it, and the plain
 * UserController, which gets no userId. Each method turns page, count and keyword into a
 * QueryCondition, then picks a lookup from the flags it is given. isComplement switches a lookup
 * to its "not in" form. On page one with a keyword, two methods put exact matches first.
 * Product-type searches choose between a direct type match, an exclusion, or a range between a
 * parent type and a list of excluded types.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.controller.GradeAuthorityController;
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
import java.util.Set;

public class CommonUserController extends AbstractUserController {

    /**
     * Shared instance; the class declares no instance fields.
     */
    public static final CommonUserController KEY = new CommonUserController();

    /**
     * Fetched from AuthorityContext on every call, never cached.
     */
    protected GradeAuthorityController getAuthorityController() throws Exception {
        return AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class);
    }

    protected AuthorityType getAuthorityType() {
        return AuthorizeAuthorityType.TYPE;
    }

    @Override
    public QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition queryCondition, String managerUserId) throws Exception {
        return getAuthorityController().createManagerUserQueryConditionWithNoRole(queryCondition, managerUserId);
    }

    @Override
    public DataList<User> findPageUsers(String userId, UserPageQueryBasicParam pageParam, QueryCondition extraCondition) throws Exception {
        int page = pageParam.getPage();
        int count = pageParam.getCount();
        String keyword = pageParam.getKeyword();
        // The extra condition passed in is replaced by the paged condition built from it, and only
        // that result reaches findUserWithNoRole.
        extraCondition = getPageQueryCondition(page, count, keyword, pageParam.getSearchBy(), extraCondition);
        return getAuthorityController().findUserWithNoRole(userId, extraCondition);
    }

    @Override
    public DataList<User> findPageUsersPerfectMatch(String userId, UserPageQueryBasicParam pageParam, Restriction extra) throws Exception {
        int page = pageParam.getPage();
        int count = pageParam.getCount();
        String keyword = pageParam.getKeyword();
        // The paged query is built by the "ExcludedPerfectMatch" helper, and the caller's
        // restriction is added to a fresh query.
        QueryCondition query = UserQueryUtils.getUserPageConditionExcludedPerfectMatch(
                page,
                count,
                keyword,
                QueryFactory.create().addRestriction(extra)
        );
        DataList<User> result = getAuthorityController().findUserWithNoRole(userId, query);
        // Only page one with a non-empty keyword gets exact matches put in front. Example: page 1,
        // count 20, keyword "li", with 2 exact matches and 20 other hits gives a list of 22. Page
        // 2 gets the 20 paged hits only. Just the list on result is replaced, so any other values
        // it holds come from the first query.
        if (page == 1 && StringUtils.isNotEmpty(keyword)) {
            query = UserQueryUtils.getUserConditionOnlyPerfectMatch(keyword, QueryFactory.create().addRestriction(extra));
            List<User> perfectMatchUsers = getAuthorityController().findUserWithNoRole(userId, query).getList();
            perfectMatchUsers.addAll(result.getList());
            result.setList(perfectMatchUsers);
        }
        return result;
    }

    @Override
    public DataList<User> findPageUsersByDepRoles(String userId, UserPageQueryBasicParam pageParam, UserQueryDepFilterParam depFilterParam) throws Exception {
        int page = pageParam.getPage();
        int count = pageParam.getCount();
        String keyword = pageParam.getKeyword();
        Set<String> depRoles = depFilterParam.getDepRoleIds();
        boolean containsNoDepRoleUser = depFilterParam.isContainsNoDepRoleUser();
        // Same pattern as the exact-match search above, but users are limited by dep-role ids.
        // containsNoDepRoleUser decides whether users with no dep role are included.
        QueryCondition query = UserQueryUtils.getUserPageConditionExcludedPerfectMatch(
                page,
                count,
                keyword,
                QueryFactory.create()
        );
        DataList<User> result = getAuthorityController().findInDepRole(userId, depRoles, containsNoDepRoleUser, query);
        // The exact-match query must pass the same depRoles and containsNoDepRoleUser as the paged
        // query, so the names put in front come from the same group of users.
        if (page == 1 && StringUtils.isNotEmpty(keyword)) {
            query = UserQueryUtils.getUserConditionOnlyPerfectMatch(keyword, QueryFactory.create());
            List<User> perfectMatchUsers = getAuthorityController().findInDepRole(userId, depRoles, containsNoDepRoleUser, query).getList();
            perfectMatchUsers.addAll(result.getList());
            result.setList(perfectMatchUsers);
        }
        return result;
    }

    @Override
    public DataList<User> findPageUsersByDepartmentPost(String userId, String departmentId, String postId, UserPageQueryBasicParam pageParam, boolean isComplement) throws Exception {
        int page = pageParam.getPage();
        int count = pageParam.getCount();
        String keyword = pageParam.getKeyword();
        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);
        // For the complement, the grade controller finds users not in the department or post,
        // scoped by userId. Otherwise the plain user controller lists members and gets no userId.
        return isComplement
                ? getAuthorityController().findNotOfDepartmentOrPost(userId, departmentId, postId, userCondition)
                : AuthorityContext.getInstance().getUserController().findByDepartmentAndPost(departmentId, postId, userCondition);
    }

    @Override
    public DataList<User> findAllUsersByDepartmentPost(String userId, String departmentId, String postId, String keyword, boolean isComplement) throws Exception {
        // Passes 0 for both page and count rather than values from a page parameter; the lookups
        // are the same as in the paged method above.
        QueryCondition userCondition = getGeneralPageCondition(0, 0, keyword);
        return isComplement
                ? getAuthorityController().findNotOfDepartmentOrPost(userId, departmentId, postId, userCondition)
                : AuthorityContext.getInstance().getUserController().findByDepartmentAndPost(departmentId, postId, userCondition);
    }

    @Override
    public DataList<User> findPageUsersInDepRolesByCustomRole(String userId, String roleId, UserPageQueryBasicParam pageParam, UserQueryDepFilterParam depFilterParam, boolean isComplement) throws Exception {
        int page = pageParam.getPage();
        int count = pageParam.getCount();
        String keyword = pageParam.getKeyword();
        Set<String> depRoles = depFilterParam.getDepRoleIds();
        boolean containsNoDepRoleUser = depFilterParam.isContainsNoDepRoleUser();
        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);
        // For the complement, the result holds users in the given dep roles who are not in the
        // custom role. Otherwise it holds users in both.
        if (isComplement) {
            return getAuthorityController().findInDepRoleAndNotOfCustomRole(userId, depRoles, roleId, containsNoDepRoleUser, userCondition);
        } else {
            return getAuthorityController().findByDepRoleAndCustomRole(userId, depRoles, roleId, containsNoDepRoleUser, userCondition);
        }
    }

    @Override
    public DataList<User> findAllUsersInDepRolesByCustomRole(String userId, String roleId, String keyword, UserQueryDepFilterParam depFilterParam, boolean isComplement) throws Exception {
        Set<String> depRoles = depFilterParam.getDepRoleIds();
        boolean containsNoDepRoleUser = depFilterParam.isContainsNoDepRoleUser();
        // Unpaged form of the method above: page and count are 0, and the same complement branch
        // follows.
        QueryCondition userCondition = getGeneralPageCondition(0, 0, keyword);
        if (isComplement) {
            return getAuthorityController().findInDepRoleAndNotOfCustomRole(userId, depRoles, roleId, containsNoDepRoleUser, userCondition);
        } else {
            return getAuthorityController().findByDepRoleAndCustomRole(userId, depRoles, roleId, containsNoDepRoleUser, userCondition);
        }
    }

    @Override
    public DataList<User> findPageUsersByCustomRole(String userId, String roleId, UserPageQueryBasicParam pageParam, boolean isComplement) throws Exception {
        int page = pageParam.getPage();
        int count = pageParam.getCount();
        String keyword = pageParam.getKeyword();
        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);
        // Only the complement lookup receives userId; member listing goes through the plain user
        // controller.
        return isComplement ? getAuthorityController().findNotOfCustomRole(userId, roleId, userCondition)
                : AuthorityContext.getInstance().getUserController().findByCustomRole(roleId, userCondition);
    }

    @Override
    public DataList<User> findAllUsersByCustomRole(String userId, String roleId, String keyword, boolean isComplement) throws Exception {
        // Unpaged form of findPageUsersByCustomRole, with page and count set to 0.
        QueryCondition userCondition = getGeneralPageCondition(0, 0, keyword);
        return isComplement ? getAuthorityController().findNotOfCustomRole(userId, roleId, userCondition)
                : AuthorityContext.getInstance().getUserController().findByCustomRole(roleId, userCondition);
    }

    @Override
    public DataList<User> findPageUsersInDepRolesByProductKey(String userId, UserProductTypeQueryParam userProductTypeQueryParam, UserPageQueryBasicParam pageParam, UserQueryDepFilterParam depFilterParam, boolean isComplement) throws Exception {
        int page = pageParam.getPage();
        int count = pageParam.getCount();
        String keyword = pageParam.getKeyword();
        Set<String> depRoles = depFilterParam.getDepRoleIds();
        boolean containsNoDepRoleUser = depFilterParam.isContainsNoDepRoleUser();
        UserProductTypeKey productTypeKey = userProductTypeQueryParam.getCurrentUserProductType();
        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);
        // Without isComplement, the method matches the current product type directly, limited by
        // dep roles. The literal false is passed to the same parameter as in the exclusion branch
        // below.
        if (!isComplement) {
           return getAuthorityController()
                   .findByDepRoleAndUserProductType(
                           userId,
                           depRoles,
                           containsNoDepRoleUser,
                           productTypeKey,
                           false,
                           userCondition
                   );
        }
        // The parent is checked by comparing key strings, not objects. If the direct parent is the
        // root UserProductTypeKey.KEY, the complement simply excludes the current type.
        if (UserProductTypeKey.KEY.getKey().equals(productTypeKey.getParent().getKey())) {
            // 父节点为 UserProductTypeKey.KEY
            return getAuthorityController()
                    .findInDepRoleAndNotOfUserProductType(
                            userId,
                            depRoles,
                            containsNoDepRoleUser,
                            productTypeKey,
                            false,
                            userCondition
                    );
        }
        // Otherwise the search runs from the real parent type, not the direct parent.
        UserProductTypeKey realParent = (UserProductTypeKey) productTypeKey.getRealParent();
        UserProductType parentType = UserProductType.fromKey(realParent);
        UserProductTypeKey targetKey = realParent;
        // Falls back to the root key when the parent type has no positive allowMax and no-limit
        // editing is off. Example: allowMax 0 with the flag off gives KEY, while allowMax 5 keeps
        // realParent.
        if (parentType.allowMax() <= 0 && !parentType.isNoLimitEditOpen()) {
            targetKey =  UserProductTypeKey.KEY;
        }
        // The types to leave out come from the query parameter's concat(), turned into a list.
        List<UserProductTypeKey> excludeTypeKeys = ArrayUtils.toList(userProductTypeQueryParam.concat());
        return getAuthorityController()
                .findInDepRoleAndBetweenUserProductTypes(
                        userId,
                        depRoles,
                        containsNoDepRoleUser,
                        targetKey,
                        excludeTypeKeys,
                        userCondition
                );
    }

    @Override
    public DataList<User> findPageUsersByProductKey(String userId, UserProductTypeQueryParam userProductTypeQueryParam, UserPageQueryBasicParam pageParam, boolean isComplement) throws Exception {
        int page = pageParam.getPage();
        int count = pageParam.getCount();
        String keyword = pageParam.getKeyword();
        UserProductTypeKey productTypeKey = userProductTypeQueryParam.getCurrentUserProductType();
        QueryCondition userCondition = getGeneralPageCondition(page, count, keyword);
        // Same three-way choice as the dep-role version above, but without dep-role limits.
        if (!isComplement) {
            return getAuthorityController()
                    .findByUserProductType(
                            userId,
                            productTypeKey,
                            false,
                            userCondition
                    );
        }
        // Root-parent case: the complement just excludes the current product type.
        if (UserProductTypeKey.KEY.getKey().equals(productTypeKey.getParent().getKey())) {
            return getAuthorityController()
                    .findNotOfUserProductType(
                            userId,
                            productTypeKey,
                            false,
                            userCondition
                    );
        }
        UserProductTypeKey realParent = (UserProductTypeKey) productTypeKey.getRealParent();
        UserProductType parentType = UserProductType.fromKey(realParent);
        UserProductTypeKey targetKey = realParent;
        // Same fallback to the root key when the parent type allows no users and no-limit editing
        // is off.
        if (parentType.allowMax() <= 0 && !parentType.isNoLimitEditOpen()) {
            targetKey =  UserProductTypeKey.KEY;
        }
        List<UserProductTypeKey> excludeTypeKeys = ArrayUtils.toList(userProductTypeQueryParam.concat());
        return getAuthorityController()
                .findBetweenUserProductTypes(
                        userId,
                        targetKey,
                        excludeTypeKeys,
                        userCondition
                );
    }
}
