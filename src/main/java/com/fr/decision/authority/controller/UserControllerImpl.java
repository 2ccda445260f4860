/*
 * Manages users and their memberships by turning each request into DAO calls on the session. It
 * works on user rows and on user-role middle rows, each of which links a user id to a role id and
 * a role type (CUSTOM or DEP here). It also uses dep roles keyed by a department and post pair,
 * and typed extra property rows that hold product types and password change times. Read methods
 * rename the caller's condition columns through EntityMapper.USER_MAPPER, add IN or NOT IN
 * subqueries over the middle or extra property rows, and hand the result to the shared user
 * finders. Write methods validate arguments, resolve the dep role, skip links that already exist,
 * and delete a user's dependent rows before the user row.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.extra.type.UserPropertyType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.detail.AuthoritySource;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * UserControllerImpl
 * <p>
 * 用户的实现类
 */
public class UserControllerImpl extends AbstractController<User> implements UserController {

    /**
     * Passes the session up; every method below reaches its DAOs and the authority controller
     * through getSession().
     */
    public UserControllerImpl(ControllerSession session) {
        super(session);
    }


    /**
     * Returns the users linked to the dep role rows that findDepRoleEntity yields for the
     * department and post, narrowed further by userCondition, together with the total count of
     * matches.
     */
    @Override
    public DataList<User> findByDepartmentAndPost(String departmentId, String postId, QueryCondition userCondition) throws Exception {
        final QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);
        // The membership filter is skipped only when both ids are null, and then every user
        // matching userCondition is returned; a single non-null id is enough to require a dep role
        // match.
        if (departmentId != null || postId != null) {
            List<DepRoleEntity> depRoleEntityList = findDepRoleEntity(departmentId, postId);
            // A department and post pair with no dep role row is raised as an exception, not
            // returned as an empty result; an existing pair with no members gives an empty result
            // instead.
            if (depRoleEntityList.isEmpty()) {
                throw new Exception("can't find depRole by departmentId: " + departmentId + " postId: " + postId);
            }

            // Keeps users whose id appears as userId in a middle row that carries one of the found
            // dep role ids and role type DEP.
            userEntityQuery.addRestriction(
                    RestrictionFactory.inQuery("id", createHaveDepRolesUserIdSubQuery(depRoleEntityList))
            );
        }

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users by department and post (departmentId={},postId={},condition={}) total count {}",
                resultList.getList().size(), departmentId, postId, userCondition, resultList.getTotalCount());
        return resultList;
    }

    @Override
    public DataList<User> findByDepartment(String departmentId, QueryCondition userCondition) throws Exception {
        // Passes an empty post id, which is non-null, so the dep role branch of
        // findByDepartmentAndPost always runs, even when departmentId is null, and an unmatched
        // pair throws.
        return findByDepartmentAndPost(departmentId, "", userCondition);
    }

    /**
     * Keeps users with a middle row for this exact role id and role type CUSTOM. The role's
     * existence is not checked, so an unknown id yields an empty result rather than an error.
     */
    @Override
    public DataList<User> findByCustomRole(String customRoleId, QueryCondition userCondition) throws Exception {
        final QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);
        userEntityQuery.addRestriction(
                RestrictionFactory.inQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery(customRoleId, RoleType.CUSTOM))
        );

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users by custom role (customRoleId={},condition={}) total count {}",
                resultList.getList().size(), customRoleId, userCondition, resultList.getTotalCount());
        return resultList;
    }

    @Override
    public List<User> findByAuthority(String authorityId, QueryCondition userCondition) throws Exception {
        // Same lookup with a null class, so getAuthorityEntityType and
        // calculationRoleAuthorityDetail receive null for the class argument.
        return findByAuthority(authorityId, null, userCondition);
    }

    /**
     * Finds the users who receive authorityId through a direct user role, a custom role or a dep
     * role. Each user gets the AuthorityDetail list that explains the grant, then the extra
     * properties are filled in.
     */
    @Override
    public List<User> findByAuthority(String authorityId, Class cls, QueryCondition userCondition) throws Exception {
        List<User> resultList = new ArrayList<User>();
        // With a null authorityId resultList stays empty, the extra property step is skipped by
        // its size check, and an empty list is returned after the log.
        if (authorityId != null) {
            // userCondition's columns are renamed once here; the role restrictions below are added
            // to this same condition before the user query.
            final QueryCondition condition = toUserEntityQueryCondition(userCondition);

            // 计算UserRole与Auth条件
            final Set<String> userAcceptRoleIds = new HashSet<String>();
            // For the USER role type a role id is a user id, which is why the accept set is later
            // matched against user ids directly and the reject set is excluded by user id.
            final Set<String> userRejectRoleIds = new HashSet<String>();
            final Map<String, List<AuthorityDetail>> userRoleAuthorityDetailMap = new HashMap<String, List<AuthorityDetail>>();
            // The entity type is resolved once from cls and shared by all three role type
            // calculations.
            int authorityEntityType = getSession().getAuthorityController().getAuthorityEntityType(cls);
            // The last map is a fresh one for each call and is never read again; only the accept
            // set, reject set and detail map of each role type are used afterwards.
            calculationRoleAuthorityDetail(authorityId, cls, authorityEntityType, RoleType.USER, userAcceptRoleIds, userRejectRoleIds, userRoleAuthorityDetailMap, new HashMap<String, List<AuthorityDetail>>());

            // 计算CustomRole与Auth条件
            final Set<String> customRoleIds = new HashSet<String>();
            final Map<String, List<AuthorityDetail>> customRoleAuthorityDetailMap = new HashMap<String, List<AuthorityDetail>>();
            // A fresh set receives custom role rejections and is never read, so for custom roles
            // only acceptances and their details count.
            calculationRoleAuthorityDetail(authorityId, cls, authorityEntityType, RoleType.CUSTOM, customRoleIds, new HashSet<String>(), customRoleAuthorityDetailMap, new HashMap<String, List<AuthorityDetail>>());

            // 计算DepRole与Auth条件
            final Set<String> depAcceptRoleIds = new HashSet<String>();
            final Set<String> depRejectRoleIds = new HashSet<String>();
            final Map<String, List<AuthorityDetail>> depRoleAuthorityDetailMap = new HashMap<String, List<AuthorityDetail>>();
            // Dep role rejections are kept because createUserSubQuery passes them to
            // createDepRoleSubQuery together with the accepted dep role ids.
            calculationRoleAuthorityDetail(authorityId, cls, authorityEntityType, RoleType.DEP, depAcceptRoleIds, depRejectRoleIds, depRoleAuthorityDetailMap, new HashMap<String, List<AuthorityDetail>>());

            // 建立user子查询
            SubQuery subQuery = createUserSubQuery(userAcceptRoleIds, customRoleIds, depAcceptRoleIds, depRejectRoleIds);
            // A null subquery means no role type accepted anyone, so an empty list is returned at
            // once, without the extra property step or the debug log.
            if (subQuery == null) {
                return resultList;
            }

            // The two restrictions combine with AND: the user must be accepted through some role,
            // and user-level rejection overrides any acceptance. Example: a user accepted through
            // dep role D whose own id is in userRejectRoleIds is still excluded.
            condition.addRestriction(RestrictionFactory.inQuery("id", subQuery))
                    .addRestriction(RestrictionFactory.notIn("id", userRejectRoleIds));

            // Runs directly on the user DAO rather than the shared finder, so no total count is
            // computed for this result.
            List<UserEntity> userEntityList = getSession().getUserDAO().find(condition);
            //userEntity可能存在反复的部门跟岗位, 故建立临时缓存来加速
            final Map<String, DepRoleEntity> cacheDepRoleEntity = new HashMap<String, DepRoleEntity>();
            // These three caches live for this call only and are shared by all users being
            // converted, so a department, post or dep role reached by many users is read once;
            // cacheDepRoleEntity is handed to findDepRoleEntityInDetailMap.
            final Map<String, DepartmentEntity> cacheDepartmentEntity = new HashMap<String, DepartmentEntity>();
            final Map<String, PostEntity> cachePostEntity = new HashMap<String, PostEntity>();

            // Each user entity becomes a User carrying the detail list chosen by
            // findUserAuthorityDetail; a checked exception from either call propagates out of this
            // method.
            resultList = CollectionUtil.map(userEntityList, new CollectionUtil.MapIteratee<UserEntity, User>() {
                @Override
                public User convert(UserEntity uItem) throws Exception {
                    return EntityConvertUtil.toUser(uItem, findUserAuthorityDetail(uItem, userRoleAuthorityDetailMap, customRoleAuthorityDetailMap, depRoleAuthorityDetailMap, cacheDepRoleEntity, cacheDepartmentEntity, cachePostEntity));
                }
            });
        }

        // Extra properties are loaded in one batch keyed by user id instead of one query per user.
        if (resultList.size() > 0) {
            Set<String> userIdSet = CollectionUtil.mapToSet(resultList, new CollectionUtil.SafeMapIteratee<User, String>() {
                @Override
                public String convert(User item) {
                    return item.getId();
                }
            });

            Map<String, List<ExtraPropertyEntity>> extraMap = findUserExtraPropertyEntityList(userIdSet);
            for (User u : resultList) {
                // A user with no properties gets null from the map, which is passed on to
                // putUserExtraProperties as is.
                putUserExtraProperties(u, extraMap.get(u.getId()));
            }
        }


        FineLoggerFactory.getLogger().debug("Found {} users by authority (authorityId={},condition={})",
                resultList.size(), authorityId, userCondition);
        return resultList;
    }

    /**
     * Picks the authority details for one user. If the user holds the authority directly, the user
     * role details are returned alone and custom and dep roles are not queried; otherwise a new
     * list is built from the role memberships.
     */
    private List<AuthorityDetail> findUserAuthorityDetail(UserEntity userEntity, Map<String, List<AuthorityDetail>> userRoleAuthorityDetailMap, Map<String, List<AuthorityDetail>> customRoleAuthorityDetailMap, Map<String, List<AuthorityDetail>> depRoleAuthorityDetailMap, Map<String, DepRoleEntity> cacheDepRoleEntity, Map<String, DepartmentEntity> cacheDepartmentEntity, Map<String, PostEntity> cachePostEntity) throws Exception {
        String userId = userEntity.getId();
        if (userRoleAuthorityDetailMap.containsKey(userId)) {
            return userRoleAuthorityDetailMap.get(userId);
        }
        List<AuthorityDetail> result = new ArrayList<AuthorityDetail>();
        // Custom role details are appended before dep role details, so custom sources come first
        // in the list.
        findUserInCustomRoleAuthorityDetail(userId, result, customRoleAuthorityDetailMap);
        findUserInDepRoleAuthorityDetail(userId, result, depRoleAuthorityDetailMap, cacheDepRoleEntity, cacheDepartmentEntity, cachePostEntity);
        return result;
    }

    /**
     * Appends the details of each custom role that both grants the authority and contains this
     * user, and stamps each detail with a CUSTOM source naming that role. It issues one query per
     * user when the map is non-empty and none otherwise.
     */
    private void findUserInCustomRoleAuthorityDetail(String userId, List<AuthorityDetail> result, Map<String, List<AuthorityDetail>> customRoleAuthorityDetailMap) throws Exception {
        if (!customRoleAuthorityDetailMap.isEmpty()) {
            // The roleId filter limits the membership lookup to roles present in the detail map,
            // so custom roles that don't grant this authority are never loaded.
            SubQuery sq = createDistinctSubQuery(
                    "roleId", UserRoleMiddleEntity.class,
                    RestrictionFactory.and(
                            RestrictionFactory.in("roleId", customRoleAuthorityDetailMap.keySet()),
                            RestrictionFactory.eq("roleType", RoleType.CUSTOM),
                            RestrictionFactory.eq("userId", userId)
                    )
            );

            List<CustomRoleEntity> customRoleEntities = getSession().getCustomRoleDAO().find(
                    QueryFactory.create().addRestriction(
                            RestrictionFactory.inQuery("id", sq)
                    )
            );
            // No matching custom role leaves result unchanged.
            if (customRoleEntities == null || customRoleEntities.isEmpty()) {
                return;
            }

            for (CustomRoleEntity customRoleEntity : customRoleEntities) {
                CustomRole customRole = EntityConvertUtil.toCustomRole(customRoleEntity);

                // Only roles with a detail list contribute; the converted CustomRole is built
                // before the check and goes into every source stamped for that role.
                if (customRoleAuthorityDetailMap.containsKey(customRoleEntity.getId())) {
                    List<AuthorityDetail> customRoleAuthorityDetails = customRoleAuthorityDetailMap.get(customRoleEntity.getId());
                    for (AuthorityDetail authorityDetail : customRoleAuthorityDetails) {
                        authorityDetail.authoritySource(
                                new AuthoritySource()
                                        .roleType(RoleType.CUSTOM)
                                        .customRole(customRole)
                        );
                    }
                    result.addAll(customRoleAuthorityDetails);
                }
            }
        }
    }

    /**
     * Appends dep role details for one user. Unlike the custom role path, the membership lookup
     * loads every DEP role of the user, and each one is resolved through
     * findDepRoleEntityInDetailMap with the shared dep role cache. The entity it returns supplies
     * the role id, department and post that are matched and stamped.
     */
    private void findUserInDepRoleAuthorityDetail(String userId, List<AuthorityDetail> result, Map<String, List<AuthorityDetail>> depRoleAuthorityDetailMap, Map<String, DepRoleEntity> cacheDepRoleEntity, Map<String, DepartmentEntity> cacheDepartmentEntity, Map<String, PostEntity> cachePostEntity) throws Exception {
        if (!depRoleAuthorityDetailMap.isEmpty()) {
            // No roleId filter here; whether a role matters for the authority is decided per role
            // by the map check below.
            SubQuery sq = createDistinctSubQuery(
                    "roleId", UserRoleMiddleEntity.class,
                    RestrictionFactory.and(
                            RestrictionFactory.eq("roleType", RoleType.DEP),
                            RestrictionFactory.eq("userId", userId)
                    )
            );

            List<DepRoleEntity> depRoleEntities = getSession().getDepRoleDAO().find(
                    QueryFactory.create().addRestriction(
                            RestrictionFactory.inQuery("id", sq)
                    )
            );
            // A user with no DEP memberships gets nothing appended.
            if (depRoleEntities == null || depRoleEntities.isEmpty()) {
                return;
            }

            for (DepRoleEntity depRoleEntity : depRoleEntities) {
                DepRoleEntity entity = findDepRoleEntityInDetailMap(depRoleEntity, depRoleAuthorityDetailMap, cacheDepRoleEntity);
                // Roles that resolve to null, or to an id without details, are skipped.
                if (entity != null && depRoleAuthorityDetailMap.containsKey(entity.getId())) {

                    String roleId = entity.getId();
                    String departmentId = entity.getDepartmentId();
                    String postId = entity.getPostId();

                    List<AuthorityDetail> depRoleAuthorityDetails = depRoleAuthorityDetailMap.get(roleId);

                    DepartmentEntity departmentEntity = null;
                    PostEntity postEntity = null;
                    // An empty department id leaves department null in the source; the post below
                    // follows the same rule.
                    if (StringUtils.isNotEmpty(departmentId)) {
                        // Only rows that were found are cached, so a department id with no row is
                        // queried again each time another role refers to it.
                        if (cacheDepartmentEntity.containsKey(departmentId)) {
                            departmentEntity = cacheDepartmentEntity.get(departmentId);
                        } else {
                            departmentEntity = getSession().getDepartmentDAO().getById(departmentId);
                            if (departmentEntity != null) {
                                cacheDepartmentEntity.put(departmentEntity.getId(), departmentEntity);
                            }
                        }
                    }
                    if (StringUtils.isNotEmpty(postId)) {
                        if (cachePostEntity.containsKey(postId)) {
                            postEntity = cachePostEntity.get(postId);
                        } else {
                            postEntity = getSession().getPostDAO().getById(postId);
                            if (postEntity != null) {
                                cachePostEntity.put(postEntity.getId(), postEntity);
                            }
                        }
                    }

                    // Conversion runs for every matching role, cache hit or not; only the DAO
                    // reads are cached.
                    Department department = departmentEntity != null ? EntityConvertUtil.toDepartment(departmentEntity) : null;
                    Post post = postEntity != null ? EntityConvertUtil.toPost(postEntity) : null;

                    for (AuthorityDetail detail : depRoleAuthorityDetails) {
                        detail.authoritySource(
                                new AuthoritySource()
                                        .roleType(RoleType.DEP)
                                        .department(department)
                                        .post(post)
                        );
                    }
                    // The role's details go into result after being stamped with a DEP source
                    // naming the department and post, either of which may be null.
                    result.addAll(depRoleAuthorityDetails);
                }
            }
        }
    }


    /**
     * Builds a distinct-user-id subquery over user rows covering everyone accepted by some role
     * type, or returns null when no role type adds a restriction. Example: userAcceptRoleIds {u1},
     * custom ids {c1} and no dep subquery give ids where id is in {u1} or id is among the userIds
     * of middle rows with roleId in {c1} and type CUSTOM.
     */
    private SubQuery createUserSubQuery(Set<String> userAcceptRoleIds, Set<String> customAcceptRoleIds, Set<String> depAcceptRoleIds, Set<String> depRejectRoleIds) throws Exception {
        List<Restriction> orRoleRestrictions = new ArrayList<Restriction>();
        List<Restriction> orUserRestrictions = new ArrayList<Restriction>();

        // Accepted user role ids are matched against the user id column directly.
        if (!userAcceptRoleIds.isEmpty()) {
            orUserRestrictions.add(
                    RestrictionFactory.in("id", userAcceptRoleIds)
            );
        }

        // createDepRoleSubQuery weighs accepted against rejected dep roles; a null result adds no
        // dep branch. The same variable is reused later for the returned subquery.
        SubQuery subQuery = createDepRoleSubQuery(depAcceptRoleIds, depRejectRoleIds);
        if (subQuery != null) {
            orRoleRestrictions.add(
                    RestrictionFactory.and(
                            RestrictionFactory.inQuery("roleId", subQuery),
                            RestrictionFactory.eq("roleType", RoleType.DEP)
                    )
            );
        }

        if (!customAcceptRoleIds.isEmpty()) {
            orRoleRestrictions.add(
                    RestrictionFactory.and(
                            RestrictionFactory.in("roleId", customAcceptRoleIds),
                            RestrictionFactory.eq("roleType", RoleType.CUSTOM)
                    )
            );
        }

        // The dep and custom branches share one middle row subquery, so a user in both is selected
        // once.
        if (!orRoleRestrictions.isEmpty()) {
            SubQuery userMiddleRoleSQ = createDistinctSubQuery(
                    "userId", UserRoleMiddleEntity.class,
                    RestrictionFactory.or(orRoleRestrictions)
            );
            orUserRestrictions.add(
                    RestrictionFactory.or(
                            RestrictionFactory.inQuery("id", userMiddleRoleSQ)
                    )
            );
        }

        if (!orUserRestrictions.isEmpty()) {
            subQuery = createDistinctSubQuery(
                    "id", UserEntity.class,
                    RestrictionFactory.or(orUserRestrictions)
            );
        } else {
            // Null tells findByAuthority that nobody is accepted.
            subQuery = null;
        }

        return subQuery;
    }

    /**
     * Links one user to the dep role of an exact department and post pair. Null arguments are
     * rejected, but empty strings are matched literally, which is how addUserToDepartment and
     * addUserToPost reuse it. An existing link returns without writing or logging, so repeating
     * the call adds nothing.
     */
    @Override
    public void addUserToDepartmentAndPost(String userId, String departmentId, String postId) throws Exception {
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        // Empty ids pass this check and are compared with eq, so a pair such as a department with
        // an empty post needs a dep role row whose post id is empty.
        if (departmentId == null || postId == null) {
            throw new IllegalArgumentException("departmentId and postId could not be null");
        }

        // 先检查新关联的部门与岗位是否存在
        List<DepRoleEntity> depRoleEntityList = getSession().getDepRoleDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                        .addRestriction(RestrictionFactory.eq("postId", postId))
        );
        // A pair with no dep role row is a caller error; the user is not checked for existence.
        if (depRoleEntityList.size() == 0) {
            throw new IllegalArgumentException("No relationship between department and post");
        }

        // 检查是否已关联过该关系
        DepRoleEntity depRoleEntity = depRoleEntityList.get(0);
        List<UserRoleMiddleEntity> middleEntityList = getSession().getUserRoleMiddleDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", depRoleEntity.getId()))
                        .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                        .addRestriction(RestrictionFactory.eq("userId", userId))
        );
        if (middleEntityList.size() > 0) {
            return;
        }

        // 关联部门与岗位
        UserRoleMiddleEntity entity = new UserRoleMiddleEntity()
                .id(UUIDUtil.generate())
                .userId(userId)
                .roleType(RoleType.DEP)
                .roleId(depRoleEntity.getId());
        // The new link gets a generated id; the duplicate check above and this add are separate
        // DAO calls.
        getSession().getUserRoleMiddleDAO().add(entity);

        FineLoggerFactory.getLogger().info("Added user(id={}) to department(id={}) and post(id={})", userId, departmentId, postId);
    }


    /**
     * Batch form of the link. checkArgumentIllegal rejects a null or empty list and null or empty
     * ids, so unlike the single form it does not accept an empty department or post id. Users
     * already linked to the dep role are removed from the caller's list before inserting, so
     * userIds must be a modifiable list and is changed in place.
     */
    @Override
    public void batchAddUserToDepartmentAndPost(List<String> userIds, String departmentId, String postId) throws Exception {
        checkArgumentIllegal(userIds, departmentId, postId);
        // 先检查新关联的部门与岗位是否存在
        DepRoleEntity depRoleEntity = getSession().getDepRoleDAO().findOne(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                        .addRestriction(RestrictionFactory.eq("postId", postId))
        );
        // findOne is used here where the single form takes the first of a list.
        if (depRoleEntity == null) {
            throw new IllegalArgumentException("No relationship between department and post");
        }
        // The projection returns the linked userId values as plain objects, which are converted to
        // strings for comparison with the caller's ids.
        List<Object> existingUserIds = getSession().getUserRoleMiddleDAO()
                .findInProjection(QueryFactory.create()
                                .addRestriction(RestrictionFactory.eq("roleId", depRoleEntity.getId()))
                                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP)),
                        "userId"
                );
        if (!existingUserIds.isEmpty()) {
            for (Object userId : existingUserIds) {
                // List.remove drops one occurrence per already-linked id; the list is otherwise
                // not deduplicated.
                userIds.remove(GeneralUtils.objectToString(userId));
            }
        }
        // 关联部门与岗位
        for (String userId : userIds) {
            UserRoleMiddleEntity entity = new UserRoleMiddleEntity()
                    .id(UUIDUtil.generate())
                    .userId(userId)
                    .roleType(RoleType.DEP)
                    .roleId(depRoleEntity.getId());
            getSession().getUserRoleMiddleDAO().add(entity);

            FineLoggerFactory.getLogger().info("Added user(id={}) to department(id={}) and post(id={})", userId, departmentId, postId);
        }
    }

    @Override
    public void addUserToDepartment(String userId, String departmentId) throws Exception {
        // Reuses the pair form with an empty post id, so the department needs a dep role row whose
        // post id is empty.
        addUserToDepartmentAndPost(userId, departmentId, "");
    }

    @Override
    public void addUserToPost(String userId, String postId) throws Exception {
        // Reuses the pair form with an empty department id, so the post needs a dep role row whose
        // department id is empty.
        addUserToDepartmentAndPost(userId, "", postId);
    }

    /**
     * Links a user to a custom role by id alone; neither the user nor the role is checked for
     * existence, only whether the link already exists.
     */
    @Override
    public void addUserToCustomRole(String userId, String customRoleId) throws Exception {
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        if (customRoleId == null) {
            throw new IllegalArgumentException("customRoleId is required");
        }

        // 检查是否已关联过该关系
        List<UserRoleMiddleEntity> middleEntityList = getSession().getUserRoleMiddleDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                        .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))
                        .addRestriction(RestrictionFactory.eq("userId", userId))
        );
        // An existing link returns quietly, so a repeated call adds nothing and logs nothing.
        if (middleEntityList.size() > 0) {
            return;
        }

        UserRoleMiddleEntity entity = new UserRoleMiddleEntity()
                .id(UUIDUtil.generate())
                .userId(userId)
                .roleType(RoleType.CUSTOM)
                .roleId(customRoleId);
        getSession().getUserRoleMiddleDAO().add(entity);

        FineLoggerFactory.getLogger().info("Added user(id={}) to custom role(id={})", userId, customRoleId);
    }

    /**
     * Same filtering as the dep role batch: ids already linked to the custom role are removed from
     * the caller's list in place, then one link row is added per remaining id.
     */
    @Override
    public void batchAddUserToCustomRole(List<String> userIds, String customRoleId) throws Exception {
        checkArgumentIllegal(userIds, customRoleId);
        List<Object> existingUserIds = getSession().getUserRoleMiddleDAO()
                .findInProjection(QueryFactory.create()
                                .addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                                .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM)),
                        "userId"
                );
        if (!existingUserIds.isEmpty()) {
            for (Object userId : existingUserIds) {
                userIds.remove(GeneralUtils.objectToString(userId));
            }
        }
        for (String userId : userIds) {
            UserRoleMiddleEntity entity = new UserRoleMiddleEntity()
                    .id(UUIDUtil.generate())
                    .userId(userId)
                    .roleType(RoleType.CUSTOM)
                    .roleId(customRoleId);
            getSession().getUserRoleMiddleDAO().add(entity);

            FineLoggerFactory.getLogger().info("to add user(id={}) to custom role(id={})", userId, customRoleId);
        }
    }

    /**
     * Unlinks one user from the dep role of an exact pair. The pair must have a dep role row or
     * the call throws. A user who was never linked is not an error: the remove matches no rows and
     * the info log is still written.
     */
    @Override
    public void removeUserFromDepartmentAndPost(String userId, String departmentId, String postId) throws Exception {
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        if (departmentId == null || postId == null) {
            throw new IllegalArgumentException("departmentId and postId could not be null");
        }

        // 先检查待移除的部门与岗位是否存在
        List<DepRoleEntity> depRoleEntityList = getSession().getDepRoleDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                        .addRestriction(RestrictionFactory.eq("postId", postId))
        );
        if (depRoleEntityList.size() == 0) {
            throw new IllegalArgumentException("No relationship between department and post");
        }

        // 移除用户与部门岗位的关系
        DepRoleEntity depRoleEntity = depRoleEntityList.get(0);

        // Only the link to the first matching dep role is removed, mirroring the add.
        getSession().getUserRoleMiddleDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", depRoleEntity.getId()))
                        .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                        .addRestriction(RestrictionFactory.eq("userId", userId))
        );

        FineLoggerFactory.getLogger().info("Removed user(id={}) from department(id={}) and post(id={})", userId, departmentId, postId);
    }

    /**
     * Copies userIds into a HashSet, so duplicates collapse and the caller's list is left
     * untouched, then removes links one split set at a time.
     */
    @Override
    public void batchRemoveUserFromDepartmentAndPost(List<String> userIds, String departmentId, String postId) throws Exception {
        checkArgumentIllegal(userIds, departmentId, postId);
        // 先检查新关联的部门与岗位是否存在
        DepRoleEntity depRoleEntity = getSession().getDepRoleDAO().findOne(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                        .addRestriction(RestrictionFactory.eq("postId", postId))
        );
        if (depRoleEntity == null) {
            throw new IllegalArgumentException("No relationship between department and post");
        }
        // The set is split with a bound of 500, and each part becomes one IN restriction in its
        // own remove call.
        List<Set<String>> splitUserIdSets = CollectionUtil.splitSet(new HashSet<String>(userIds), 500);
        for (Set<String> splitUserIdSet : splitUserIdSets) {
            getSession().getUserRoleMiddleDAO().remove(
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", depRoleEntity.getId()))
                            .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                            .addRestriction(RestrictionFactory.in("userId", splitUserIdSet))
            );

            for (String userId : splitUserIdSet) {
                FineLoggerFactory.getLogger()
                        .info("Removed user(id={}) from department(id={}) and post(id={})", userId, departmentId, postId);
            }
        }
    }

    @Override
    public void removeUserFromDepartment(String userId, String departmentId) throws Exception {
        // Empty post id, matched literally as in addUserToDepartment.
        removeUserFromDepartmentAndPost(userId, departmentId, "");
    }

    @Override
    public void removeUserFromPost(String userId, String postId) throws Exception {
        // Empty department id, matched literally as in addUserToPost.
        removeUserFromDepartmentAndPost(userId, "", postId);
    }

    /**
     * Removes the link between this user and custom role; a missing link or role is not an error.
     */
    @Override
    public void removeUserFromCustomRole(String userId, String customRoleId) throws Exception {
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        if (customRoleId == null) {
            throw new IllegalArgumentException("customRoleId is required");
        }

        getSession().getUserRoleMiddleDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                        .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))
                        .addRestriction(RestrictionFactory.eq("userId", userId))
        );

        FineLoggerFactory.getLogger().info("Removed user(id={}) from custom role(id={})", userId, customRoleId);
    }

    /**
     * Like the dep role batch removal: a deduplicated copy split with a bound of 500 and one
     * remove per part. The custom role is not checked for existence.
     */
    @Override
    public void batchRemoveUserFromCustomRole(List<String> userIds, String customRoleId) throws Exception {
        checkArgumentIllegal(userIds, customRoleId);
        List<Set<String>> splitUserIdSets = CollectionUtil.splitSet(new HashSet<String>(userIds), 500);
        for (Set<String> splitUserIdSet : splitUserIdSets) {
            getSession().getUserRoleMiddleDAO().remove(
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                            .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))
                            .addRestriction(RestrictionFactory.in("userId", splitUserIdSet))
            );
            for (String userId : splitUserIdSet) {
                FineLoggerFactory.getLogger().info("Removed user(id={}) from custom role(id={})", userId, customRoleId);
            }
        }
    }

    /**
     * Inserts a user and fills in values the caller may have left out: a generated id when
     * isValidString rejects the current one, and both aliases derived by AliasUtils. The record
     * itself is modified, so the caller sees the final id and aliases.
     */
    @Override
    public void add(User record) throws Exception {
        if (record == null) {
            throw new IllegalArgumentException("User could not be null");
        }

        if (!isValidString(record.getId())) {
            record.setId(UUIDUtil.generate());
        }

        // Aliases are always recomputed from the real name and user name, replacing any alias the
        // caller set.
        record.realAlias(AliasUtils.getAlias(record.getRealName()));
        record.userAlias(AliasUtils.getAlias(record.getUserName()));

        getSession().getUserDAO().add(EntityConvertUtil.toUserEntity(record));
        FineLoggerFactory.getLogger().info("Added user {}", record);
    }

    /**
     * Loads one user and, when it is found, its extra properties of the user property type,
     * matched by relatedId.
     */
    @Override
    public User getById(String id) throws Exception {
        User user = EntityConvertUtil.toUser(getSession().getUserDAO().getById(id));
        if (user != null) {
            // Restricting to the user property type keeps other property types that share the
            // related id from being attached.
            List<ExtraPropertyEntity> extraPropertyEntityList = getSession().getExtraPropertyDAO().find(
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("relatedId", user.getId()))
                            .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
            );
            putUserExtraProperties(user, extraPropertyEntityList);
            FineLoggerFactory.getLogger().debug("Found user by id (id={})", id);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find user by id (id={})", id);
        }
        return user;
    }

    /**
     * Recomputes both aliases from the current names before writing, so aliases follow renames; a
     * null record fails on the first alias call.
     */
    @Override
    public void update(User record) throws Exception {
        record.realAlias(AliasUtils.getAlias(record.getRealName()));
        record.userAlias(AliasUtils.getAlias(record.getUserName()));

        getSession().getUserDAO().update(EntityConvertUtil.toUserEntity(record));
        FineLoggerFactory.getLogger().info("Updated user {}", record);
    }

    /**
     * Deletes in dependency order: the user's role links, then the authorities where the user id
     * appears as a USER role id, then the user's typed extra properties, and the user row last.
     */
    @Override
    public void remove(String id) throws Exception {
        getSession().getUserRoleMiddleDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", id))
        );
        // Authority rows are matched by the user id in the roleId column with type USER, the same
        // convention findByAuthority relies on.
        getSession().getAuthorityDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", id))
                        .addRestriction(RestrictionFactory.eq("roleType", RoleType.USER))
        );
        getSession().getExtraPropertyDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("relatedId", id))
                        .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
        );
        getSession().getUserDAO().remove(id);

        FineLoggerFactory.getLogger().info("Removed user by id (id={})", id);
    }

    /**
     * Removes every user that matches the condition, along with their links, USER authorities and
     * typed extra properties. The dependent rows are deleted first through a subquery of matching
     * ids; deleting users first would leave that subquery with nothing to match.
     */
    @Override
    public void remove(QueryCondition queryCondition) throws Exception {
        queryCondition = toUserEntityQueryCondition(queryCondition);

        // The subquery takes the converted condition's restriction, so dependents are selected by
        // the same filter as the users.
        SubQuery subQuery = createDistinctSubQuery("id", UserEntity.class, queryCondition.getRestriction());

        getSession().getUserRoleMiddleDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.inQuery("userId", subQuery)));
        getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.inQuery("roleId", subQuery)).addRestriction(RestrictionFactory.eq("roleType", RoleType.USER)));
        getSession().getExtraPropertyDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.inQuery("relatedId", subQuery)).addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
        // Without a valid restriction, the user delete gets an explicit id-not-null restriction,
        // which is added only after the dependent deletes have run.
        if (!queryCondition.isRestrictionValid()) {
            queryCondition.addRestriction(RestrictionFactory.neq("id", null));
        }
        getSession().getUserDAO().remove(queryCondition);

        FineLoggerFactory.getLogger().info("Removed user by query condition (condition={})", queryCondition);
    }


    /**
     * Runs the renamed condition through the shared finder, without a total count.
     */
    @Override
    public List<User> find(QueryCondition queryCondition) throws Exception {
        List<User> resultList = findUserByEntityCondition(toUserEntityQueryCondition(queryCondition));
        FineLoggerFactory.getLogger().debug("Found {} users by query condition (condition={})", resultList.size(), queryCondition);
        return resultList;
    }

    /**
     * Condition-driven form of getById; which row findOne picks when several match is left to the
     * DAO.
     */
    @Override
    public User findOne(QueryCondition queryCondition) throws Exception {
        User user = EntityConvertUtil.toUser(getSession().getUserDAO().findOne(toUserEntityQueryCondition(queryCondition)));
        if (user != null) {
            List<ExtraPropertyEntity> extraPropertyEntityList = getSession().getExtraPropertyDAO().find(
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("relatedId", user.getId()))
                            .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
            );
            putUserExtraProperties(user, extraPropertyEntityList);
            FineLoggerFactory.getLogger().debug("Found user by condition {}", queryCondition);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find user by condition {}", queryCondition);
        }
        return user;
    }


    /**
     * Renames the condition's columns and returns the matching page together with its total count.
     */
    @Override
    public DataList<User> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(toUserEntityQueryCondition(queryCondition));
        FineLoggerFactory.getLogger().debug("Found {} users by query condition (condition={}) total count {}",
                resultList.getList().size(), queryCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Keeps users who hold a product type property. With isTypeKeyStrict the property name must
     * equal the key; otherwise any name that starts with the key also matches, so key K also
     * selects K followed by more characters.
     */
    @Override
    public DataList<User> findByUserProductType(UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(
                toUserEntityQueryCondition(userCondition)
                        .addRestriction(
                                RestrictionFactory.inQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, isTypeKeyStrict))
                        )
        );

        FineLoggerFactory.getLogger().debug("Found {} users by typeKey ({}) and query condition (condition={}) total count {}",
                resultList.getList().size(), typeKey.getKey(), userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * @param typeKey         产品类型
     * @param excludeTypeKeys 需排除的产品类型, 须为typeKey的子类型
     * @param userCondition   用户查询条件
     */
    @Override
    public DataList<User> findBetweenUserProductTypes(
            UserProductTypeKey typeKey,
            List<UserProductTypeKey> excludeTypeKeys,
            QueryCondition userCondition) throws Exception {
        // Both arguments are required, but the exclude list may be empty, and then only the
        // inclusion part of the restriction remains.
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        if (excludeTypeKeys == null) {
            throw new IllegalArgumentException("excludeTypeKeys should not be null");
        }
        // No debug log is written on this path, unlike most of the other finders.
        return findUserWithTotalCountByEntityCondition(
                toUserEntityQueryCondition(userCondition)
                        .addRestriction(createUserIdSetBetweenProductionTypeSubQuery(typeKey, excludeTypeKeys))
        );
    }

    /**
     * Gives an existing user a product type as a typed extra property named by the key, with no
     * value set. No duplicate check is made, so calling it twice stores two rows.
     */
    @Override
    public void addUserProductType(String userId, UserProductTypeKey typeKey) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }

        UserEntity userEntity = getSession().getUserDAO().getById(userId);
        if (userEntity == null) {
            throw new IllegalArgumentException("User with id " + userId + " not exist");
        }

        getSession().getExtraPropertyDAO().add(
                new ExtraPropertyEntity()
                        .id(UUIDUtil.generate()).name(typeKey.getKey()).relatedId(userId)
                        .type(UserPropertyType.TYPE)
        );
        FineLoggerFactory.getLogger().info("Added user {} to product type {}", userId, typeKey);
    }

    /**
     * checkArgumentIllegal rejects a null or empty list and a null key. Users are checked and
     * written one at a time, so an unknown id throws after the adds for earlier users in the list
     * have already been issued.
     */
    @Override
    public void batchAddUserProductType(List<String> userIds, UserProductTypeKey typeKey) throws Exception {
        checkArgumentIllegal(userIds, typeKey);
        for (String userId : userIds) {
            UserEntity userEntity = getSession().getUserDAO().getById(userId);
            if (userEntity == null) {
                throw new IllegalArgumentException("User with id " + userId + " not exist");
            }

            getSession().getExtraPropertyDAO().add(
                    new ExtraPropertyEntity()
                            .id(UUIDUtil.generate()).name(typeKey.getKey()).relatedId(userId)
                            .type(UserPropertyType.TYPE)
            );
            FineLoggerFactory.getLogger().info("Added user {} to product type {}", userId, typeKey);
        }
    }

    /**
     * Keeps one password change time per key and user. Rows whose name starts with the key are
     * removed, then a row named by the key is added with the time in epoch milliseconds as text; a
     * Date 1500 ms after the epoch stores "1500". changeTime must not be null.
     */
    @Override
    public void addPasswordChangeTime(String userId, PasswordChangeTimeKey typeKey, Date changeTime) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }

        UserEntity userEntity = getSession().getUserDAO().getById(userId);

        if (userEntity == null) {
            throw new IllegalArgumentException("User with id " + userId + " not exist");
        }

        getSession().getExtraPropertyDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("relatedId", userId))
                        .addRestriction(RestrictionFactory.startWith("name", typeKey.getKey()))
                        .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
        );

        getSession().getExtraPropertyDAO().add(
                new ExtraPropertyEntity()
                        .id(UUIDUtil.generate()).name(typeKey.getKey()).relatedId(userId)
                        .type(UserPropertyType.TYPE).value(String.valueOf(changeTime.getTime()))
        );
        FineLoggerFactory.getLogger().info("Added user {} to change password time {}", userId, changeTime);
    }

    /**
     * Defaults to removing child types as well.
     */
    @Override
    public void removeUserProductType(String userId, UserProductTypeKey typeKey) throws Exception {
        removeUserProductType(userId, typeKey, true);
    }

    @Override
    public void batchRemoveUserProductType(List<String> userIds, UserProductTypeKey typeKey) throws Exception {
        batchRemoveUserProductType(userIds, typeKey, true);
    }

    /**
     * removeChildren chooses between two matches: a prefix match removes the key and every type
     * whose name starts with it, and an exact name match removes only the key's own rows. The
     * user's existence is not checked.
     */
    @Override
    public void removeUserProductType(String userId, UserProductTypeKey typeKey, boolean removeChildren) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }

        if (userId == null) {
            throw new IllegalArgumentException("userId should not be null");
        }

        getSession().getExtraPropertyDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("relatedId", userId))
                        .addRestriction(removeChildren ?
                                RestrictionFactory.startWith("name", typeKey.getKey()) :
                                RestrictionFactory.eq("name", typeKey.getKey()))
                        .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
        );
        FineLoggerFactory.getLogger().info("Removed user {} from product type {}", userId, typeKey);
    }

    /**
     * Batch form with the same prefix or exact choice; ids are deduplicated into a set and removed
     * in parts split with a bound of 500.
     */
    @Override
    public void batchRemoveUserProductType(List<String> userIds, UserProductTypeKey typeKey, boolean removeChildren) throws Exception {
        checkArgumentIllegal(userIds, typeKey);
        List<Set<String>> splitUserIdSets = CollectionUtil.splitSet(new HashSet<String>(userIds), 500);
        for (Set<String> splitUserIdSet : splitUserIdSets) {
            getSession().getExtraPropertyDAO().remove(
                    QueryFactory.create().addRestriction(RestrictionFactory.in("relatedId", splitUserIdSet))
                            .addRestriction(removeChildren ?
                                    RestrictionFactory.startWith("name", typeKey.getKey()) :
                                    RestrictionFactory.eq("name", typeKey.getKey()))
                            .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
            );
            for (String userId: splitUserIdSet) {
                FineLoggerFactory.getLogger().info("Removed user {} from product type {}", userId, typeKey);
            }
        }
    }


    /**
     * Mirror of findByDepartmentAndPost using NOT IN: returns users not linked to any dep role
     * found for the pair. Both ids null means no filter, and an unmatched pair throws.
     */
    @Override
    public DataList<User> findNotOfDepartmentOrPost(String departmentId, String postId, QueryCondition userCondition) throws Exception {
        final QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);
        if (departmentId != null || postId != null) {
            List<DepRoleEntity> depRoleEntityList = findDepRoleEntity(departmentId, postId);
            if (depRoleEntityList.isEmpty()) {
                throw new Exception("can't find depRole by departmentId: " + departmentId + " postId: " + postId);
            }

            userEntityQuery.addRestriction(
                    RestrictionFactory.notInQuery("id", createHaveDepRolesUserIdSubQuery(depRoleEntityList))
            );
        }

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users by not of department or post (departmentId={},postId={},condition={}) total count {}",
                resultList.getList().size(), departmentId, postId, userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Combines an optional custom role filter with a dep role filter that always applies. A null
     * customRoleId drops the custom filter; a null or empty depRoleIds gives a dep subquery
     * restricted to an empty roleId set.
     */
    @Override
    public DataList<User> findByDepRoleAndCustomRole(Set<String> depRoleIds, String customRoleId, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception {
        final QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);

        if (customRoleId != null) {
            userEntityQuery.addRestriction(RestrictionFactory.inQuery("id", createCustomRoleUserIdSubQuery(customRoleId)));
        }
        SubQuery subQuery = createDepRolesUserIdSubQuery(depRoleIds);
        // containsNoDepRoleUser widens the dep filter with an OR that adds users having no DEP
        // link at all; the custom filter still applies with AND.
        if (containsNoDepRoleUser) {
            userEntityQuery.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", subQuery),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery()))
            );
        } else {
            userEntityQuery.addRestriction(RestrictionFactory.inQuery("id", subQuery));
        }

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole and customRoleId (customRoleId={},containsNoDepRoleUser={},condition={}) total count {}",
                resultList.getList().size(), customRoleId, containsNoDepRoleUser, userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Same as findByDepRoleAndCustomRole, except that the custom role filter excludes the role's
     * members with NOT IN.
     */
    @Override
    public DataList<User> findInDepRoleAndNotOfCustomRole(Set<String> depRoleIds, String customRoleId, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception {
        final QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);

        if (customRoleId != null) {
            userEntityQuery.addRestriction(RestrictionFactory.notInQuery("id", createCustomRoleUserIdSubQuery(customRoleId)));
        }
        SubQuery subQuery = createDepRolesUserIdSubQuery(depRoleIds);
        if (containsNoDepRoleUser) {
            userEntityQuery.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", subQuery),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery()))
            );
        } else {
            userEntityQuery.addRestriction(RestrictionFactory.inQuery("id", subQuery));
        }

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole and not of customRoleId (customRoleId={},containsNoDepRoleUser={},condition={}) total count {}",
                resultList.getList().size(), customRoleId, containsNoDepRoleUser, userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Dep role filter plus an optional product type filter; a null typeKey drops the product type
     * restriction, and isTypeKeyStrict picks exact or prefix matching.
     */
    @Override
    public DataList<User> findByDepRoleAndUserProductType(Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception {
        final QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);

        if (typeKey != null) {
            userEntityQuery.addRestriction(RestrictionFactory.inQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, isTypeKeyStrict)));
        }
        SubQuery subQuery = createDepRolesUserIdSubQuery(depRoleIds);
        if (containsNoDepRoleUser) {
            userEntityQuery.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", subQuery),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery()))
            );
        } else {
            userEntityQuery.addRestriction(RestrictionFactory.inQuery("id", subQuery));
        }

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole and typeKey (typeKey={},containsNoDepRoleUser={},isTypeKeyStrict={},condition={}) total count {}",
                resultList.getList().size(), typeKey, containsNoDepRoleUser, isTypeKeyStrict, userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Dep role filter plus exclusion of users who hold the product type; a null typeKey removes
     * only the exclusion.
     */
    @Override
    public DataList<User> findInDepRoleAndNotOfUserProductType(Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception {
        final QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);

        if (typeKey != null) {
            userEntityQuery.addRestriction(RestrictionFactory.notInQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, isTypeKeyStrict)));
        }
        SubQuery subQuery = createDepRolesUserIdSubQuery(depRoleIds);
        if (containsNoDepRoleUser) {
            userEntityQuery.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", subQuery),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery()))
            );
        } else {
            userEntityQuery.addRestriction(RestrictionFactory.inQuery("id", subQuery));
        }

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole and not of typeKey (typeKey={},containsNoDepRoleUser={},isTypeKeyStrict={},condition={}) total count {}",
                resultList.getList().size(), typeKey, containsNoDepRoleUser, isTypeKeyStrict, userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Users without a CUSTOM link to this role id; an unknown role id excludes no one.
     */
    @Override
    public DataList<User> findNotOfCustomRole(String customRoleId, QueryCondition userCondition) throws Exception {
        final QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);
        userEntityQuery.addRestriction(
                RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery(customRoleId, RoleType.CUSTOM))
        );

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users not of custom role (customRoleId={},condition={}) total count {}",
                resultList.getList().size(), customRoleId, userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Complement of findByUserProductType under the same strictness rule; users with no product
     * type property at all are included.
     */
    @Override
    public DataList<User> findNotOfUserProductType(UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(
                toUserEntityQueryCondition(userCondition)
                        .addRestriction(
                                RestrictionFactory.notInQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, isTypeKeyStrict))
                        )
        );

        FineLoggerFactory.getLogger().debug("Found {} users not of typeKey ({}) and query condition (condition={}) total count {}",
                resultList.getList().size(), typeKey.getKey(), userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * A stand-alone user here is one with no middle row of any role type, since the subquery
     * selects every userId in the middle table without a restriction.
     */
    @Override
    public DataList<User> findStandAlongUser(QueryCondition userCondition) throws Exception {
        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);
        userEntityQuery.addRestriction(
                RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery())
        );

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} stand-along users with query condition (condition={}) total count {}",
                resultList.getList().size(), userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Stand-alone users who hold the key or any type whose name starts with it, since the strict
     * flag is fixed to false. No debug log is written on this path.
     */
    @Override
    public DataList<User> findStandAlongUserWithProductType(UserProductTypeKey typeKey, QueryCondition userCondition) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }

        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition)
                .addRestriction(RestrictionFactory.inQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, false)))
                .addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery()));

        return findUserWithTotalCountByEntityCondition(userEntityQuery);
    }

    /**
     * Stand-alone users who hold neither the key nor any type whose name starts with it.
     */
    @Override
    public DataList<User> findStandAlongUserNotOfProductType(UserProductTypeKey typeKey, QueryCondition userCondition) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }

        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition)
                .addRestriction(RestrictionFactory.notInQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, false)))
                .addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery()));

        return findUserWithTotalCountByEntityCondition(userEntityQuery);
    }

    /**
     * Users with no DEP link; CUSTOM links do not matter here.
     */
    @Override
    public DataList<User> findNoDepRoleUser(QueryCondition userCondition) throws Exception {
        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);
        userEntityQuery.addRestriction(
                RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
        );

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} not dep role users with query condition (condition={}) total count {}",
                resultList.getList().size(), userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Union of users in the given dep roles, expanded through subQueryAllChildIdsByDepRoleId, and
     * stand-alone users; a null or empty set turns the first branch into an IN over an empty
     * roleId set.
     */
    @Override
    public DataList<User> findUserOfDepRoleAndStandAlong(Set<String> depRoleIds, QueryCondition userCondition) throws Exception {
        SubQuery subQuery = createDepRolesUserIdSubQuery(depRoleIds);

        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition)
                .addRestriction(
                        RestrictionFactory.or(
                                RestrictionFactory.inQuery("id", subQuery),
                                RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery())
                        )
                );

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} dep role or stand-along users with query condition (condition={}) total count {}",
                resultList.getList().size(), userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Union of the members of the given custom roles and stand-alone users; custom role ids are
     * used as given, without the child expansion applied to dep roles.
     */
    @Override
    public DataList<User> findUserOfCustomRoleAndStandAlong(Set<String> customRoleIds, QueryCondition userCondition) throws Exception {
        SubQuery subQuery = createCustomRolesUserIdSubQuery(customRoleIds);

        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition)
                .addRestriction(
                        RestrictionFactory.or(
                                RestrictionFactory.inQuery("id", subQuery),
                                RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery())
                        )
                );

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} custom role or stand-along users with query condition (condition={}) total count {}",
                resultList.getList().size(), userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * Users in the given dep roles, optionally joined by OR with users who have no DEP link.
     */
    @Override
    public DataList<User> findInDepRole(Set<String> depRoleIds, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception {
        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition);

        SubQuery subQuery = createDepRolesUserIdSubQuery(depRoleIds);

        if (containsNoDepRoleUser) {
            userEntityQuery.addRestriction(
                    RestrictionFactory.or(
                            RestrictionFactory.inQuery("id", subQuery),
                            RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
                    )
            );
        } else {
            userEntityQuery.addRestriction(
                    RestrictionFactory.inQuery("id", subQuery)
            );
        }

        final DataList<User> resultList = findUserWithTotalCountByEntityCondition(userEntityQuery);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole (containsNoDepRoleUser={},condition={}) total count {}",
                resultList.getList().size(), containsNoDepRoleUser, userCondition, resultList.getTotalCount());
        return resultList;
    }

    /**
     * @param typeKey         产品类型
     * @param excludeTypeKeys 需排除的产品类型, 须为typeKey的子类型
     * @param userCondition   用户查询条件
     */
    @Override
    public DataList<User> findStandAlongUserAndBetweenProductTypes(
            UserProductTypeKey typeKey,
            List<UserProductTypeKey> excludeTypeKeys,
            QueryCondition userCondition
    ) throws Exception {
        // Stand-alone users within the product type range built by
        // createUserIdSetBetweenProductionTypeSubQuery; both arguments are checked for null, but
        // the exclude list may be empty.
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        if (excludeTypeKeys == null) {
            throw new IllegalArgumentException("excludeTypeKey should not be null");
        }
        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition)
                .addRestriction(createUserIdSetBetweenProductionTypeSubQuery(typeKey, excludeTypeKeys))
                .addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery()));
        return findUserWithTotalCountByEntityCondition(userEntityQuery);
    }

    /**
     * @param typeKey         产品类型
     * @param excludeTypeKeys 需排除的产品类型, 须为typeKey的子类型
     * @param userCondition   用户查询条件
     */
    @Override
    public DataList<User> findInDepRoleAndBetweenUserProductTypes(Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition userCondition) throws Exception {
        // The product type range restriction is combined with AND with the dep role filter; the
        // containsNoDepRoleUser branch widens only the dep filter.
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        if (excludeTypeKeys == null) {
            throw new IllegalArgumentException("excludeTypeKey should not be null");
        }
        QueryCondition userEntityQuery = toUserEntityQueryCondition(userCondition)
                .addRestriction(createUserIdSetBetweenProductionTypeSubQuery(typeKey, excludeTypeKeys));

        SubQuery subQuery = createDepRolesUserIdSubQuery(depRoleIds);
        if (containsNoDepRoleUser) {
            userEntityQuery.addRestriction(
                    RestrictionFactory.or(
                            RestrictionFactory.inQuery("id", subQuery),
                            RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
                    )
            );
        } else {
            userEntityQuery.addRestriction(
                    RestrictionFactory.inQuery("id", subQuery)
            );
        }

        return findUserWithTotalCountByEntityCondition(userEntityQuery);
    }

    /**
     * Passes the condition straight to the extra property DAO with no column renaming and no user
     * type restriction. The caller's condition must therefore name extra property columns and
     * decide which types it wants. A null DAO result becomes an empty list.
     */
    @Override
    public List<ExtraProperty> findUserExtraProperty(QueryCondition condition) throws Exception {
        List<ExtraPropertyEntity> entities = getSession().getExtraPropertyDAO().find(condition);
        if (entities == null) {
            return new ArrayList<ExtraProperty>();
        }
        return CollectionUtil.map(entities, new CollectionUtil.MapIteratee<ExtraPropertyEntity, ExtraProperty>() {
            @Override
            public ExtraProperty convert(ExtraPropertyEntity item) {
                return EntityConvertUtil.toExtraProperty(item);
            }
        });
    }

    /**
     * Writes the converted property as given, with no checks.
     */
    @Override
    public void updateUserExtraProperty(ExtraProperty extraProperty) throws Exception {
        getSession().getExtraPropertyDAO().update(EntityConvertUtil.toExtraPropertyEntity(extraProperty));
    }

    /**
     * Looks up a user id by exact user name through a projection of the id column. It returns null
     * for a null name or no match, and the first id when several rows match.
     */
    @Override
    public String getIdByUsername(String username) throws Exception {
        if (username == null) {
            return null;
        }

        List<Object> ids = getSession().getUserDAO().findInProjection(
                QueryFactory.create().addRestriction(
                        RestrictionFactory.eq("userName", username)
                ), "id"
        );

        if (ids.isEmpty()) {
            return null;
        } else {
            return (String) ids.get(0);
        }
    }

    /**
     * True when at least one CUSTOM link row joins the user and the role; null arguments return
     * false without a query.
     */
    @Override
    public boolean isUserInCustomRole(String userId, String customRole) throws Exception {
        if (userId == null || customRole == null) {
            return false;
        }
        long count = getSession().getUserRoleMiddleDAO().count(
                QueryFactory.create().addRestriction(
                        RestrictionFactory.eq("userId", userId)
                ).addRestriction(
                        RestrictionFactory.eq("roleId", customRole)
                ).addRestriction(
                        RestrictionFactory.eq("roleType", RoleType.CUSTOM)
                )
        );

        return count > 0;
    }

    /**
     * A null condition becomes an empty one, so the count covers all users.
     */
    @Override
    public long getUserCount(QueryCondition condition) throws Exception {
        return getSession().getUserDAO().count(toUserEntityQueryCondition(condition));
    }

    /**
     * Rewrites both aliases for each matching user, with one update per user. The condition is
     * passed to the user DAO without USER_MAPPER renaming, unlike the other user queries, so it
     * must use the entity's own column names.
     */
    @Override
    public void refreshAlias(QueryCondition condition) throws Exception {
        List<UserEntity> userEntities = getSession().getUserDAO().find(condition);
        for (UserEntity entity : userEntities) {
            entity.userAlias(AliasUtils.getAlias(entity.getUserName())).realAlias(AliasUtils.getAlias(entity.getRealName()));
            getSession().getUserDAO().update(entity);
        }
    }

    /* *************************** private methods **********************************/

    private QueryCondition toUserEntityQueryCondition(QueryCondition queryCondition) {
        // A null condition becomes a fresh empty one, so callers can always add restrictions to
        // the result; otherwise restriction column names are renamed through USER_MAPPER before
        // the user DAO sees them.
        return queryCondition != null ? queryCondition.convertRestrictionColumnNames(EntityMapper.USER_MAPPER.getMap()) : QueryFactory.create();
    }


    /**
     * Loads middle rows of any role type whose roleId is in the set.
     */
    private List<UserRoleMiddleEntity> findUserRoleMiddleEntity(Set<String> roleIdSet) throws Exception {
        return getSession().getUserRoleMiddleDAO().find(
                QueryFactory.create().addRestriction(
                        RestrictionFactory.in("roleId", roleIdSet)
                )
        );
    }

    /**
     * Single-id form, also without a role type filter.
     */
    private List<UserRoleMiddleEntity> findUserRoleMiddleEntity(String roleId) throws Exception {
        return getSession().getUserRoleMiddleDAO().find(
                QueryFactory.create().addRestriction(
                        RestrictionFactory.eq("roleId", roleId)
                )
        );
    }


    //由depRole的结果得到满足条件的所有 user id
    private SubQuery createDepRolesUserIdSubQuery(Set<String> depRoleIds) throws Exception {
        // Builds a distinct userId subquery over middle rows. Each dep role id is expanded by
        // subQueryAllChildIdsByDepRoleId; when that yields a subquery, the role must be in it with
        // type DEP, otherwise the id is matched by roleId alone with no type check. Example: ids
        // {d1, d2} where only d1 yields a subquery give (roleId in that subquery and type DEP) or
        // roleId = d2.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", DataColumn.DISTINCT));
        subQuery.setEntityClass(UserRoleMiddleEntity.class);

        if (depRoleIds != null && !depRoleIds.isEmpty()) {

            List<Restriction> orList = new ArrayList<Restriction>();
            for (String id : depRoleIds) {
                SubQuery childSubQuery = subQueryAllChildIdsByDepRoleId(id, true);
                if (childSubQuery != null) {
                    orList.add(
                            RestrictionFactory.and(
                                    RestrictionFactory.inQuery("roleId", childSubQuery),
                                    RestrictionFactory.eq("roleType", RoleType.DEP)
                            )
                    );
                } else {
                    orList.add(RestrictionFactory.eq("roleId", id));
                }
            }
            subQuery.setRestriction(RestrictionFactory.or(orList));
        } else {
            // A null or empty id set gives an IN over an empty set rather than leaving the
            // subquery unrestricted, which would select every linked user.
            subQuery.setRestriction(RestrictionFactory.in("roleId", new HashSet<String>()));
        }
        return subQuery;
    }


    //以depRoleEntities的id作为roleId条件, 得到拥有这些部门职位的 user id
    private SubQuery createHaveDepRolesUserIdSubQuery(List<DepRoleEntity> depRoleEntities) throws Exception {
        // Collects the dep role ids into a set, so repeated entities count once, then restricts
        // the base middle row subquery to those ids with type DEP.
        Set<String> roleIds = CollectionUtil.mapToSet(depRoleEntities, new CollectionUtil.MapIteratee<DepRoleEntity, String>() {
            @Override
            public String convert(DepRoleEntity item) throws Exception {
                return item.getId();
            }
        });

        SubQuery sq = createHaveDepRoleOrCustomRoleUserIdSubQuery();
        sq.setRestriction(RestrictionFactory.and(
                RestrictionFactory.in("roleId", roleIds),
                RestrictionFactory.eq("roleType", RoleType.DEP)
        ));
        return sq;
    }

    /**
     * Members of any of the given custom roles; a null or empty set becomes an IN over an empty
     * set rather than no restriction.
     */
    private SubQuery createCustomRolesUserIdSubQuery(Set<String> customRoleIds) {
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", DataColumn.DISTINCT));
        subQuery.setEntityClass(UserRoleMiddleEntity.class);

        if (customRoleIds != null && !customRoleIds.isEmpty()) {
            subQuery.setRestriction(RestrictionFactory.and(
                    RestrictionFactory.in("roleId", customRoleIds),
                    RestrictionFactory.eq("roleType", RoleType.CUSTOM)
            ));
        } else {
            subQuery.setRestriction(RestrictionFactory.in("roleId", new HashSet<String>()));
        }
        return subQuery;
    }

    /**
     * Members of one custom role, matched by exact id and type CUSTOM.
     */
    private SubQuery createCustomRoleUserIdSubQuery(String customRoleId) {
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", DataColumn.DISTINCT));
        subQuery.setEntityClass(UserRoleMiddleEntity.class);

        subQuery.setRestriction(RestrictionFactory.and(
                RestrictionFactory.eq("roleId", customRoleId),
                RestrictionFactory.eq("roleType", RoleType.CUSTOM)
        ));
        return subQuery;
    }


    /**
     * Every user with at least one DEP link, whatever the role.
     */
    private SubQuery createHaveDepRoleUserIdSubQuery() {
        SubQuery sq = new SubQuery();
        sq.setColumn(new DataColumn("userId", DataColumn.DISTINCT));
        sq.setEntityClass(UserRoleMiddleEntity.class);
        sq.setRestriction(RestrictionFactory.eq("roleType", RoleType.DEP));
        return sq;
    }

    /**
     * Base subquery of distinct userIds over middle rows; with no restriction set it covers every
     * user who has any link. Callers that need a narrower set assign a restriction on the returned
     * object.
     */
    private static SubQuery createHaveDepRoleOrCustomRoleUserIdSubQuery() {
        SubQuery sq = new SubQuery();
        sq.setColumn(new DataColumn("userId", DataColumn.DISTINCT));
        sq.setEntityClass(UserRoleMiddleEntity.class);
        return sq;
    }


    /**
     * Members of one role of the given type, matched by exact roleId.
     */
    private static SubQuery createHaveDepRoleOrCustomRoleUserIdSubQuery(String roleId, RoleType roleType) {
        SubQuery sq = createHaveDepRoleOrCustomRoleUserIdSubQuery();
        sq.setRestriction(RestrictionFactory.and(
                RestrictionFactory.eq("roleId", roleId),
                RestrictionFactory.eq("roleType", roleType)
        ));
        return sq;
    }

    /**
     * Distinct relatedId values of typed extra property rows whose name equals the key when
     * strict, or starts with it otherwise.
     */
    private static SubQuery createUserIdSetByProductionTypeSubQuery(UserProductTypeKey typeKey, boolean isTypeKeyStrict) {
        QueryCondition qc = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE));
        if (isTypeKeyStrict) {
            qc.addRestriction(RestrictionFactory.eq("name", typeKey.getKey()));
        } else {
            qc.addRestriction(RestrictionFactory.startWith("name", typeKey.getKey()));
        }

        SubQuery sq = new SubQuery();
        sq.setColumn(new DataColumn("relatedId", DataColumn.DISTINCT));
        sq.setEntityClass(ExtraPropertyEntity.class);
        // Only the built restriction is kept; the QueryCondition serves just to assemble it.
        sq.setRestriction(qc.getRestriction());

        return sq;
    }

    /**
     * Builds an AND of restrictions on user id: inclusion in the typeKey family unless typeKey is
     * the root UserProductTypeKey.KEY, and an exclusion for each exclude key within that family.
     * Example: typeKey K with excludes [K1, X], where K1 starts with K and X does not, keeps users
     * having a name starting with K and none starting with K1, while X is logged as an error and
     * skipped.
     */
    private static Restriction createUserIdSetBetweenProductionTypeSubQuery(
            UserProductTypeKey typeKey,
            List<UserProductTypeKey> excludeTypeKeys
    ) {
        List<Restriction> subQueryList = new ArrayList<Restriction>();
        // For the root key no inclusion restriction is added, so every user passes this part,
        // including users with no product type at all.
        if (!UserProductTypeKey.KEY.getKey().equals(typeKey.getKey())) {
            QueryCondition inQueryCondition = QueryFactory.create();
            inQueryCondition.addRestriction(RestrictionFactory.startWith("name", typeKey.getKey()));
            inQueryCondition.addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE));

            SubQuery inSubQuery = new SubQuery();
            inSubQuery.setColumn(new DataColumn("relatedId", DataColumn.DISTINCT));
            inSubQuery.setEntityClass(ExtraPropertyEntity.class);
            inSubQuery.setRestriction(inQueryCondition.getRestriction());
            subQueryList.add(RestrictionFactory.inQuery("id", inSubQuery));
        }
        for (UserProductTypeKey excludeTypeKey : excludeTypeKeys) {
            // Exclude keys outside the typeKey family are logged and ignored rather than raised as
            // errors.
            if (!excludeTypeKey.getKey().startsWith(typeKey.getKey())) {
                FineLoggerFactory.getLogger().error("excludeTypeKey must be subtype of typeKey");
                continue;
            }
            QueryCondition notInQueryCondition = QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
                    .addRestriction(RestrictionFactory.startWith("name", excludeTypeKey.getKey()));
            SubQuery notInSubQuery = new SubQuery();
            notInSubQuery.setColumn(new DataColumn("relatedId", DataColumn.DISTINCT));
            notInSubQuery.setEntityClass(ExtraPropertyEntity.class);
            notInSubQuery.setRestriction(notInQueryCondition.getRestriction());
            subQueryList.add(RestrictionFactory.notInQuery("id", notInSubQuery));
        }

        return RestrictionFactory.and(subQueryList);
    }

    /**
     * Throws on the first argument that is null, an empty string or an empty collection; other
     * non-null values, such as type keys, pass. The null check can come last because instanceof is
     * false for null.
     */
    private static void checkArgumentIllegal(Object... arguments) {
        for (Object argument: arguments) {
            if (argument instanceof String && StringUtils.isEmpty((String)argument)) {
                throw new IllegalArgumentException("String argument could not be empty");
            }else if (argument instanceof Collection && ((Collection)argument).isEmpty()) {
                throw new IllegalArgumentException("List and set argument could not be empty");
            } else if (argument == null) {
                throw new IllegalArgumentException("Argument could not be null");
            }
        }
    }
}
