/*
 * Each query takes the operator's user id first, and that id decides which users may appear. A
 * "findPage" method takes page parameters and returns one page, while its "findAll" counterpart
 * takes a keyword instead. With isComplement true, a method returns the users outside the named
 * department post, role or product type rather than those in it.
 */
package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.User;
import com.fr.decision.webservice.impl.user.UserPageQueryBasicParam;
import com.fr.decision.webservice.impl.user.UserProductTypeQueryParam;
import com.fr.decision.webservice.impl.user.UserQueryDepFilterParam;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;

/**
 * The user lists of the management pages as the operator may see them: all users for the super
 * admin, the users a graded manager manages for anyone else. A "complement" query gives the users
 * not (yet) in the department post, role or product type.
 */
public interface UserController {

    QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition queryCondition, String managerUserId) throws Exception;

    /**
     * The operator's visibility comes first; extraCondition only narrows it further.
     */
    DataList<User> findPageUsers(String userId, UserPageQueryBasicParam pageParam, QueryCondition extraCondition) throws Exception;

    DataList<User> findPageUsersPerfectMatch(String userId, UserPageQueryBasicParam pageParam, Restriction extra) throws Exception;

    DataList<User> findPageUsersByDepRoles(String userId, UserPageQueryBasicParam pageParam, UserQueryDepFilterParam depFilterParam) throws Exception;

    /**
     * The user set is fixed by the department id and the post id together.
     */
    DataList<User> findPageUsersByDepartmentPost(String userId, String departmentId, String postId, UserPageQueryBasicParam pageParam, boolean isComplement) throws Exception;

    /**
     * Unpaged counterpart of findPageUsersByDepartmentPost; the keyword filters the result instead
     * of page parameters.
     */
    DataList<User> findAllUsersByDepartmentPost(String userId, String departmentId, String postId, String keyword, boolean isComplement) throws Exception;

    /**
     * Role members, or their complement, are further limited by depFilterParam to the chosen
     * departments and posts.
     */
    DataList<User> findPageUsersInDepRolesByCustomRole(String userId, String roleId, UserPageQueryBasicParam pageParam, UserQueryDepFilterParam depFilterParam, boolean isComplement) throws Exception;

    DataList<User> findAllUsersInDepRolesByCustomRole(String userId, String roleId, String keyword, UserQueryDepFilterParam depFilterParam, boolean isComplement) throws Exception;

    DataList<User> findPageUsersByCustomRole(String userId, String roleId, UserPageQueryBasicParam pageParam, boolean isComplement) throws Exception;

    DataList<User> findAllUsersByCustomRole(String userId, String roleId, String keyword, boolean isComplement) throws Exception;

    /**
     * The product type comes from userProductTypeQueryParam; depFilterParam then limits the users
     * as in the custom role queries.
     */
    DataList<User> findPageUsersInDepRolesByProductKey(String userId, UserProductTypeQueryParam userProductTypeQueryParam, UserPageQueryBasicParam pageParam, UserQueryDepFilterParam depFilterParam, boolean isComplement) throws Exception;

    DataList<User> findPageUsersByProductKey(String userId, UserProductTypeQueryParam userProductTypeQueryParam, UserPageQueryBasicParam pageParam, boolean isComplement) throws Exception;
}
