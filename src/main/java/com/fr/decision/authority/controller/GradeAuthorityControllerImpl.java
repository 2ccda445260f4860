/*
 * Wraps dep roles, custom roles and users from the session DAOs as GradeAuthority values, choosing
 * the table from a roleType equality restriction that callers must put in each query condition. It
 * also works out a manager's scope: classifyUserManagedRole reads the authority rows granted to
 * the manager, to each custom role the manager holds, and to each dep role the manager holds and
 * its ancestors, splitting the granted roles into accepted and rejected dep and custom roles.
 * Those sets become OR-combined restrictions inside distinct subqueries over custom roles, dep
 * roles or user-role links. User lookups merge the user subquery, optionally OR-ed with a subquery
 * of users that have no role links, into the caller's condition and hand it to the personnel
 * controller's user controller. Department and custom-role lookups add the matching id subquery in
 * the same way.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.base.extra.type.UserPropertyType;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.restriction.RestrictionType;
import com.fr.stable.query.sort.SortItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GradeAuthorityControllerImpl extends BaseExternalAuthorityController<GradeAuthority> implements GradeAuthorityController {
    /**
     * Stored as authorityEntityType on the authority rows this controller reads;
     * getAuthorityEntityType returns it, and classifyUserManagedRole filters on it.
     */
    public static final int AUTH_TYPE = 1;
    /**
     * Supplies the user, department and custom-role controllers that receive the manager-scoped
     * conditions built here; set once in the constructor.
     */
    private PersonnelController personnelController;

    /**
     * Written into the REJECT details of fake departments and used, together with AUTH_TYPE, to
     * select authority rows in classifyUserManagedRole.
     */
    protected AuthorityType getAuthorityType() {return AuthorizeAuthorityType.TYPE;}

    public GradeAuthorityControllerImpl(ControllerSession session, PersonnelController personnelController) {
        super(session);
        this.personnelController = personnelController;
    }

    @Override
    public int getAuthorityEntityType() {
        return AUTH_TYPE;
    }

    @Override
    public List<GradeAuthority> findChildren(String authorityId, QueryCondition authorityCondition) throws Exception {
        DepRoleEntity depRoleEntity = getSession().getDepRoleDAO().getById(authorityId);
        if (depRoleEntity != null && "".equals(depRoleEntity.getPostId())) {
            List<DepRoleEntity> childrenRole;
            // Under the root, children are the roles whose fullPath is empty, and the root record
            // is excluded explicitly by the neq on its id.
            if (ROOT_DEP_ROLE_ID.equals(authorityId)) {
                childrenRole = getSession().getDepRoleDAO().find(
                        filterQueryCondition(RoleType.DEP, authorityCondition).addRestriction(
                                RestrictionFactory.and(
                                        RestrictionFactory.eq("fullPath", ""),
                                        RestrictionFactory.neq("id", ROOT_DEP_ROLE_ID))));
            } else {
                // Everywhere else, a child is any dep role whose stored fullPath ends with this
                // role's departmentId. For a role in department D, every role whose fullPath ends
                // with D is returned, with no filter on post.
                childrenRole = getSession().getDepRoleDAO().find(filterQueryCondition(RoleType.DEP, authorityCondition)
                        .addRestriction(RestrictionFactory.endWith("fullPath", depRoleEntity.getDepartmentId())));
            }

            // Each child entity is converted with EntityConvertUtil and wrapped as a DEP grade
            // authority.
            List<GradeAuthority> resultList = CollectionUtil.map(childrenRole, new CollectionUtil.MapIteratee<DepRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(DepRoleEntity item) throws Exception {
                    return new GradeAuthority().roleType(RoleType.DEP)
                            .depRole(EntityConvertUtil.toDepRole(item));
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} children grade authority of {} by query condition (condition={})",
                    resultList.size(), authorityId, authorityCondition);
            return resultList;
        } else {
            FineLoggerFactory.getLogger().debug("Could not find children grade authority of {} by query condition (condition={})",
                    authorityId, authorityCondition);
            return new ArrayList<GradeAuthority>();
        }
    }

    @Override
    public List<String> findChildrenId(String authorityId, QueryCondition authorityCondition) throws Exception {
        List<String> ids = new ArrayList<String>();
        List<GradeAuthority> gradeAuthorities = findChildren(authorityId, authorityCondition);
        for (GradeAuthority gradeAuthority : gradeAuthorities) {
            ids.add(gradeAuthority.getId());
        }
        return ids;
    }

    @Override
    public Set<String> findAllChildrenId(String authorityId) throws Exception {
        return getAllChildIdsByDepRoleId(authorityId);
    }

    @Override
    protected SubQuery subQueryAllChildrenId(String authorityId) throws Exception {
        return subQueryAllChildIdsByDepRoleId(authorityId, false);
    }

    @Override
    protected SubQuery subQueryAllChildrenIdWithSelf(String authorityId) throws Exception {
        return subQueryAllChildIdsByDepRoleId(authorityId, true);
    }

    @Override
    public Set<String> findAllParentId(String authorityId) throws Exception {
        DepRoleEntity entity = getSession().getDepRoleDAO().getById(authorityId);
        return entity != null && !ComparatorUtils.equals(entity.getId(), ROOT_DEP_ROLE_ID) ?
                getAllDepRoleParentIdsByFullPath(entity.getFullPath()) : new HashSet<String>();
    }

    @Override
    public GradeAuthority findParent(String depRoleId) throws Exception {
        DepRoleEntity parent = getParentByDepRoleId(depRoleId);
        if (parent != null) {
            FineLoggerFactory.getLogger().debug("Found parent dep grade authority by id {}", depRoleId);
            return new GradeAuthority().roleType(RoleType.DEP).depRole(EntityConvertUtil.toDepRole(parent));
        }
        FineLoggerFactory.getLogger().debug("Could not find parent grade authority by id {}", depRoleId);
        return null;
    }

    @Override
    protected String findParentId(String depRoleId) throws Exception {
        return getParentIdByDepRoleId(depRoleId);
    }

    @Override
    public GradeAuthority getById(String id) throws Exception {
        DepRoleEntity depRoleEntity = getSession().getDepRoleDAO().getById(id);
        if (depRoleEntity != null) {
            DepRole depRole = EntityConvertUtil.toDepRole(depRoleEntity);
            FineLoggerFactory.getLogger().debug("Found dep grade authority by id {}", id);
            return new GradeAuthority().roleType(RoleType.DEP).depRole(depRole);
        } else {
            CustomRoleEntity customRoleEntity = getSession().getCustomRoleDAO().getById(id);
            if (customRoleEntity != null) {
                CustomRole customRole = EntityConvertUtil.toCustomRole(customRoleEntity);
                FineLoggerFactory.getLogger().debug("Found custom grade authority by id {}", id);
                return new GradeAuthority().roleType(RoleType.CUSTOM).customRole(customRole);
            } else {
                UserEntity userEntity = getSession().getUserDAO().getById(id);
                if (userEntity != null) {
                    User user = EntityConvertUtil.toUser(userEntity);
                    FineLoggerFactory.getLogger().debug("Found user grade authority by id {}", id);
                    return new GradeAuthority().roleType(RoleType.USER).user(user);
                }
            }
        }
        FineLoggerFactory.getLogger().debug("Could not find grade authority by id {}", id);
        return null;
    }

    @Override
    public List<GradeAuthority> find(QueryCondition queryCondition) throws Exception {
        // 根据 roleType 分配处理
        RoleType roleType = getRoleType(queryCondition);

        QueryCondition qc = filterQueryCondition(roleType, queryCondition);
        if (roleType == RoleType.DEP) {

            List<DepRoleEntity> depRoleEntityList = getSession().getDepRoleDAO().find(qc);
            List<GradeAuthority> resultList = CollectionUtil.map(depRoleEntityList, new CollectionUtil.MapIteratee<DepRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(DepRoleEntity item) throws Exception {
                    return new GradeAuthority().roleType(RoleType.DEP)
                            .depRole(EntityConvertUtil.toDepRole(item));
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of dep roles by query condition (condition={})",
                    resultList.size(), queryCondition);
            return resultList;
        } else if (roleType == RoleType.CUSTOM) {
            List<CustomRoleEntity> customRoleEntityList = getSession().getCustomRoleDAO().find(qc);
            List<GradeAuthority> resultList = CollectionUtil.map(customRoleEntityList, new CollectionUtil.MapIteratee<CustomRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(CustomRoleEntity item) {
                    return new GradeAuthority().roleType(RoleType.CUSTOM)
                            .customRole(EntityConvertUtil.toCustomRole(item));
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of custom roles by query condition (condition={})",
                    resultList.size(), queryCondition);
            return resultList;
        } else if (roleType == RoleType.USER) {
            // Users are loaded through findUserByEntityCondition, which already returns User
            // objects, so the iteratee only wraps them.
            List<User> userList = findUserByEntityCondition(qc);

            List<GradeAuthority> resultList = CollectionUtil.map(userList, new CollectionUtil.MapIteratee<User, GradeAuthority>() {
                @Override
                public GradeAuthority convert(User item) throws Exception {
                    return new GradeAuthority().roleType(RoleType.USER).user(item);
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of user roles by query condition (condition={})",
                    resultList.size(), queryCondition);
            return resultList;
        }

        FineLoggerFactory.getLogger().debug("Could not find grade authority of custom roles by query condition (condition={})",
                queryCondition);
        // Reached only when roleType is none of DEP, CUSTOM or USER; the result is then an empty
        // list.
        return new ArrayList<GradeAuthority>();
    }

    @Override
    public GradeAuthority findOne(QueryCondition queryCondition) throws Exception {
        // 根据 roleType 分配处理
        RoleType roleType = getRoleType(queryCondition);
        QueryCondition qc = filterQueryCondition(roleType, queryCondition);

        GradeAuthority gradeAuthority = null;

        if (roleType == RoleType.DEP) {
            DepRole depRole = EntityConvertUtil.toDepRole(getSession().getDepRoleDAO().findOne(qc));
            if (depRole != null) {
                gradeAuthority = new GradeAuthority().roleType(RoleType.DEP).depRole(depRole);
                FineLoggerFactory.getLogger().debug("Found grade authority of dep role by condition {}", queryCondition);
            }
        }
        if (roleType == RoleType.CUSTOM) {
            CustomRole customRole = EntityConvertUtil.toCustomRole(getSession().getCustomRoleDAO().findOne(qc));
            if (customRole != null) {
                gradeAuthority = new GradeAuthority().roleType(RoleType.CUSTOM).customRole(customRole);
                FineLoggerFactory.getLogger().debug("Found grade authority of custom role by condition {}", queryCondition);
            }
        }
        if (roleType == RoleType.USER) {
            User user = EntityConvertUtil.toUser(getSession().getUserDAO().findOne(qc));
            if (user != null) {
                // Only this path attaches extra properties. It loads every ExtraPropertyEntity row
                // whose relatedId is the user id and whose type is the user property type, and
                // puts them onto the User before wrapping it.
                List<ExtraPropertyEntity> extraPropertyEntityList = getSession().getExtraPropertyDAO().find(
                        QueryFactory.create().addRestriction(RestrictionFactory.eq("relatedId", user.getId()))
                                .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
                putUserExtraProperties(user, extraPropertyEntityList);
                gradeAuthority = new GradeAuthority().roleType(RoleType.USER).user(user);
                FineLoggerFactory.getLogger().debug("Found grade authority of user role by condition {}", queryCondition);
            }
        }

        if (gradeAuthority == null) {
            FineLoggerFactory.getLogger().debug("Could not find grade authority by condition {}", queryCondition);
        }
        return gradeAuthority;
    }


    @Override
    public DataList<GradeAuthority> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        // 根据 roleType 分配处理
        RoleType roleType = getRoleType(queryCondition);

        QueryCondition qc = filterQueryCondition(roleType, queryCondition);
        if (roleType == RoleType.DEP) {
            DataList<DepRoleEntity> depRoleEntityDataList = getSession().getDepRoleDAO().findWithTotalCount(qc);
            List<GradeAuthority> resultList = CollectionUtil.map(depRoleEntityDataList.getList(), new CollectionUtil.MapIteratee<DepRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(DepRoleEntity item) throws Exception {
                    return new GradeAuthority().roleType(RoleType.DEP)
                            .depRole(EntityConvertUtil.toDepRole(item));
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of dep roles by query condition (condition={}) total count {}",
                    resultList.size(), queryCondition, depRoleEntityDataList.getTotalCount());
            return new DataList().list(resultList).totalCount(depRoleEntityDataList.getTotalCount());

        } else if (roleType == RoleType.CUSTOM) {
            DataList<CustomRoleEntity> customRoleEntityDataList = getSession().getCustomRoleDAO().findWithTotalCount(qc);
            List<GradeAuthority> resultList = CollectionUtil.map(customRoleEntityDataList.getList(), new CollectionUtil.MapIteratee<CustomRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(CustomRoleEntity item) throws Exception {
                    return new GradeAuthority().roleType(RoleType.CUSTOM)
                            .customRole(EntityConvertUtil.toCustomRole(item));
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of custom roles by query condition (condition={}) total count {}",
                    resultList.size(), queryCondition, customRoleEntityDataList.getTotalCount());
            return new DataList().list(resultList).totalCount(customRoleEntityDataList.getTotalCount());
        } else if (roleType == RoleType.USER) {
            DataList<User> userDataList = findUserWithTotalCountByEntityCondition(qc);
            List<GradeAuthority> resultList = CollectionUtil.map(userDataList.getList(), new CollectionUtil.MapIteratee<User, GradeAuthority>() {
                @Override
                public GradeAuthority convert(User item) throws Exception {
                    return new GradeAuthority().roleType(RoleType.USER).user(item);
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of user roles by query condition (condition={}) total count {}",
                    resultList.size(), queryCondition, userDataList.getTotalCount());
            return new DataList().list(resultList).totalCount(userDataList.getTotalCount());
        }
        FineLoggerFactory.getLogger().debug("Could not find grade authority by query condition (condition={})", queryCondition);
        // Fallback for any other roleType; unlike the branches above, no total count is set on
        // this DataList.
        return new DataList().list(new ArrayList<GradeAuthority>());
    }

    @Override
    public DataList<User> findUserWithNoRole(String userId, QueryCondition queryCondition) throws Exception {
        return personnelController.getUserController().findWithTotalCount(
                mergeQueryConditionWithManager(queryCondition, userId, true));
    }

    @Override
    public DataList<User> findUserWithoutNoRole(String userId, QueryCondition queryCondition) throws Exception {
        return personnelController.getUserController().findWithTotalCount(
                mergeQueryConditionWithManager(queryCondition, userId, false));
    }

    @Override
    public DataList<User> findInDepRole(String userId, Set<String> depRoleIds, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findInDepRole(
                depRoleIds, containsNoDepRoleUser, mergeQueryConditionWithManager(userCondition, userId, containsNoDepRoleUser));
    }

    @Override
    public DataList<User> findByDepartmentAndPost(String userId, String departmentId, String postId, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findByDepartmentAndPost(departmentId, postId,
                mergeQueryConditionWithManager(userCondition, userId));
    }

    @Override
    public DataList<User> findNotOfDepartmentOrPost(String userId, String departmentId, String postId, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findNotOfDepartmentOrPost(departmentId, postId,
                mergeQueryConditionWithManager(userCondition, userId, true));
    }

    @Override
    public DataList<User> findByDepRoleAndCustomRole(String userId, Set<String> depRoleIds, String customRoleId, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findByDepRoleAndCustomRole(
                depRoleIds, customRoleId, containsNoDepRoleUser, mergeQueryConditionWithManager(userCondition, userId));
    }

    @Override
    public DataList<User> findInDepRoleAndNotOfCustomRole(String userId, Set<String> depRoleIds, String customRoleId, boolean containsNoDepRoleUser, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findInDepRoleAndNotOfCustomRole(
                depRoleIds, customRoleId, containsNoDepRoleUser, mergeQueryConditionWithManager(userCondition, userId, containsNoDepRoleUser));
    }

    @Override
    public DataList<User> findByCustomRole(String userId, String customRoleId, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findByCustomRole(
                customRoleId, mergeQueryConditionWithManager(userCondition, userId));
    }

    @Override
    public DataList<User> findNotOfCustomRole(String userId, String customRoleId, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findNotOfCustomRole(
                customRoleId, mergeQueryConditionWithManager(userCondition, userId, true));
    }

    @Override
    public DataList<User> findByDepRoleAndUserProductType(String userId, Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findByDepRoleAndUserProductType(
                depRoleIds, containsNoDepRoleUser, typeKey, isTypeKeyStrict, mergeQueryConditionWithManager(userCondition, userId, true));
    }

    @Override
    public DataList<User> findInDepRoleAndNotOfUserProductType(String userId, Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findInDepRoleAndNotOfUserProductType(
                depRoleIds, containsNoDepRoleUser, typeKey, isTypeKeyStrict, mergeQueryConditionWithManager(userCondition, userId, true));
    }

    @Override
    public DataList<User> findInDepRoleAndBetweenUserProductTypes(String userId, Set<String> depRoleIds, boolean containsNoDepRoleUser, UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findInDepRoleAndBetweenUserProductTypes(
                depRoleIds, containsNoDepRoleUser, typeKey, excludeTypeKeys, mergeQueryConditionWithManager(userCondition, userId, true));
    }

    @Override
    public DataList<User> findByUserProductType(String userId, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findByUserProductType(
                typeKey, isTypeKeyStrict, mergeQueryConditionWithManager(userCondition, userId, true));
    }

    @Override
    public DataList<User> findNotOfUserProductType(String userId, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findNotOfUserProductType(
                typeKey, isTypeKeyStrict, mergeQueryConditionWithManager(userCondition, userId, true));
    }

    @Override
    public DataList<User> findBetweenUserProductTypes(String userId, UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition userCondition) throws Exception {
        return personnelController.getUserController().findBetweenUserProductTypes(
                typeKey, excludeTypeKeys, mergeQueryConditionWithManager(userCondition, userId, true));
    }

    @Override
    public QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition queryCondition, String managerUserId) throws Exception {
        return mergeQueryConditionWithManager(queryCondition, managerUserId, true);
    }

    @Override
    public QueryCondition createManagerCustomRoleQueryCondition(QueryCondition queryCondition, String managerUserId) throws Exception {
        SubQuery subQuery = createManagedCustomRolesSubQuery(managerUserId);
        queryCondition = queryCondition == null ? QueryFactory.create() : queryCondition;
        return subQuery != null ? queryCondition.addRestriction(RestrictionFactory.inQuery("id", subQuery)) : null;
    }

    @Override
    public QueryCondition createManagerDepRoleQueryCondition(QueryCondition queryCondition, String managerUserId) throws Exception {
        SubQuery subQuery = createManagedDepRolesSubQuery(managerUserId, new HashSet<String>());
        queryCondition = queryCondition == null ? QueryFactory.create() : queryCondition;
        return subQuery != null ? queryCondition.addRestriction(RestrictionFactory.inQuery("id", subQuery)) : null;
    }

    @Override
    public QueryCondition createManagerDepartmentQueryCondition(QueryCondition queryCondition, String managerUserId) throws Exception {
        SubQuery subQuery = createManagedDepRolesSubQuery(managerUserId, new HashSet<String>());
        queryCondition = queryCondition == null ? QueryFactory.create() : queryCondition;
        if (subQuery != null) {
            SubQuery departmentSubQuery = createDistinctSubQuery("departmentId", DepRoleEntity.class,
                    RestrictionFactory.inQuery("id", subQuery));
            return queryCondition.addRestriction(RestrictionFactory.inQuery("id", departmentSubQuery));
        }
        return null;
    }

    @Override
    public List<DepRole> findManagerDepRole(QueryCondition queryCondition, String managerUserId) throws Exception {
        queryCondition = createManagerDepRoleQueryCondition(queryCondition, managerUserId);
        if (queryCondition == null) {
            return new ArrayList<DepRole>();
        }
        List<DepRoleEntity> depRoleEntities = getSession().getDepRoleDAO().find(queryCondition);
        return CollectionUtil.map(depRoleEntities, new CollectionUtil.MapIteratee<DepRoleEntity, DepRole>() {
            @Override
            public DepRole convert(DepRoleEntity item) throws Exception {
                return EntityConvertUtil.toDepRole(item);
            }
        });
    }

    @Override
    public List<Department> findManagerDepartmentsWithFake(QueryCondition queryCondition, String managerUserId) throws Exception {
        Set<String> allAcceptDepRoleIds = new HashSet<String>();
        LinkedList<Department> result = new LinkedList<Department>();
        // The call fills allAcceptDepRoleIds with every dep-role id accepted for the manager, for
        // the manager's custom roles, or for the manager's dep roles and their ancestors. Below,
        // that set picks the roles whose ancestors become fake nodes.
        SubQuery subQuery = createManagedDepRolesSubQuery(managerUserId, allAcceptDepRoleIds);
        if (subQuery == null) {
            return new ArrayList<Department>();
        }
        queryCondition = queryCondition == null ? QueryFactory.create() : queryCondition;
        // fakeQueryCondition comes from the caller's condition before the managed-department
        // restriction is added. The two conditions then get opposite restrictions on the same
        // department subquery, in for the managed list and not in for the fake list.
        QueryCondition fakeQueryCondition = queryCondition.convertRestrictionColumnNames(new HashMap<String, String>());

        SubQuery departmentSubQuery = createDistinctSubQuery("departmentId", DepRoleEntity.class,
                RestrictionFactory.inQuery("id", subQuery));
        queryCondition.addRestriction(RestrictionFactory.inQuery("id", departmentSubQuery));
        fakeQueryCondition.addRestriction(RestrictionFactory.notInQuery("id", departmentSubQuery));

        // Managed departments come from the department controller, using the caller's restrictions
        // plus the managed-department subquery.
        List<Department> departments = personnelController.getDepartmentController().find(queryCondition);
        if (departments != null && !departments.isEmpty()) {
            result.addAll(departments);
        }

//        获取所有授权地角色，下面几步都是为了得到这些角色的所有父节点，即虚拟权限节点
        List<DepRoleEntity> depRoleEntities = getSession().getDepRoleDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.inQuery("id", subQuery))
                        .addRestriction(RestrictionFactory.in("id", allAcceptDepRoleIds)));

        // Collects the ancestor dep-role ids of every accepted, managed role. A role already in
        // allParentIds is skipped, which saves one ancestor lookup because it was reached as an
        // ancestor of an earlier role.
        Set<String> allParentIds = new HashSet<String>();
        for (DepRoleEntity depRoleEntity : depRoleEntities) {
            if (!allParentIds.contains(depRoleEntity.getId())) {
                allParentIds.addAll(getAllDepRoleParentIdsByDepRoleId(depRoleEntity.getId()));
            }
        }

//        select departmentId from dep_role where id in (allParentIds)
        if (!allParentIds.isEmpty()) {
            // For example, if an accepted role sits under dep roles p1 and p2 in departments d1
            // and d2, and d1 is already managed, fakeQueryCondition keeps only d2, which is then
            // returned with a REJECT detail.
            SubQuery parentSubQuery = createDistinctSubQuery("departmentId", DepRoleEntity.class,
                    RestrictionFactory.in("id", allParentIds));
            fakeQueryCondition.addRestriction(RestrictionFactory.inQuery("id", parentSubQuery));

            List<Department> fakeDepartment = personnelController.getDepartmentController().find(fakeQueryCondition);
            if (fakeDepartment != null && !fakeDepartment.isEmpty()) {
                for (Department department : fakeDepartment) {
                    List<AuthorityDetail> details = new ArrayList<AuthorityDetail>();
                    // A new one-element detail list is set on each fake department; the authority
                    // type comes from getAuthorityType.
                    details.add(new AuthorityDetail().authorityType(getAuthorityType())
                            .authorityValue(AuthorityValue.REJECT));
                    department.setAuthorityDetailList(details);
                }
                result.addAll(fakeDepartment);
            }
            return result;
        } else {
            return result;
        }

    }

    @Override
    public List<Department> findManagerDepartmentsWithoutFake(QueryCondition queryCondition, String managerUserId) throws Exception {
        queryCondition = createManagerDepartmentQueryCondition(queryCondition, managerUserId);
        if (queryCondition == null) {
            return new ArrayList<Department>();
        }
        return personnelController.getDepartmentController().find(queryCondition);
    }

    @Override
    public List<CustomRole> findManagerCustomRole(QueryCondition queryCondition, String managerUserId) throws Exception {
        queryCondition = createManagerCustomRoleQueryCondition(queryCondition, managerUserId);
        if (queryCondition == null) {
            return new ArrayList<CustomRole>();
        }
        return personnelController.getCustomRoleController().find(queryCondition);
    }

    @Override
    public SubQuery createAllManagerChildrenSubQuery(String managerUserId, String authorityId) throws Exception {
        SubQuery depRolesSubQuery = createManagedDepRolesSubQuery(managerUserId, new HashSet<String>());
        SubQuery subQuery = subQueryAllChildrenIdWithSelf(authorityId);
        if (depRolesSubQuery == null || subQuery == null) {
            return null;
        } else {
            return createDistinctSubQuery("id", DepRoleEntity.class, RestrictionFactory.and(RestrictionFactory.inQuery("id", depRolesSubQuery),
                    RestrictionFactory.inQuery("id", subQuery)));
        }
    }

    /**
     * Scans only the direct children of the top-level restriction for a roleType restriction of
     * type EQ, and the first one found decides; roleType restrictions of other types are passed
     * over. Its value must be a RoleType, otherwise IllegalArgumentException is thrown. A null
     * condition, a null restriction, a restriction without children, or no matching child also
     * throws.
     */
    private RoleType getRoleType(QueryCondition queryCondition) {
        if (queryCondition != null && queryCondition.getRestriction() != null && queryCondition.getRestriction().hasChildRestrictions()) {
            for (Restriction restriction : queryCondition.getRestriction().getChildRestrictions()) {
                if ("roleType".equals(restriction.getColumnName()) && restriction.getType() == RestrictionType.EQ) {
                    Object o = restriction.getColumnValue();
                    if (o instanceof RoleType) {
                        return (RoleType) o;
                    } else {
                        throw new IllegalArgumentException("invalid query condition: roleType type error");
                    }
                }
            }
        }
        throw new IllegalArgumentException("invalid query condition: must specify roleType equals condition");
    }

    /**
     * Builds a new condition instead of editing the caller's. Skip, count and sort items are
     * copied, every direct child restriction except roleType is added, and column names are
     * converted with the mapper of the chosen entity. The input must be non-null with a non-null
     * restriction. getRoleType has already checked this for every caller except findChildren.
     */
    private QueryCondition filterQueryCondition(RoleType roleType, QueryCondition queryCondition) {
        QueryCondition qc = QueryFactory.create().skip(queryCondition.getSkip()).count(queryCondition.getCount());
        for (SortItem item : queryCondition.getSortList()) {
            qc.addSort(item.getColumnName(), item.isDesc());
        }
        for (Restriction restriction : queryCondition.getRestriction().getChildRestrictions()) {
            if ("roleType".equals(restriction.getColumnName())) {
                continue;
            }
            qc.addRestriction(restriction);
        }

        // Any other roleType gets no column renaming.
        if (roleType == RoleType.DEP) {
            return qc.convertRestrictionColumnNames(EntityMapper.DEP_ROLE_MAPPER.getMap());
        } else if (roleType == RoleType.CUSTOM) {
            return qc.convertRestrictionColumnNames(EntityMapper.CUSTOM_ROLE_MAPPER.getMap());
        } else if (roleType == RoleType.USER) {
            return qc.convertRestrictionColumnNames(EntityMapper.USER_MAPPER.getMap());
        }

        return qc;
    }

    /**
     * Convenience overload that never admits role-less users.
     */
    private QueryCondition mergeQueryConditionWithManager(QueryCondition queryCondition, String managerUserId) throws Exception {
        return mergeQueryConditionWithManager(queryCondition, managerUserId, false);
    }

    /**
     * Puts the role-less user subquery, when requested, and the managed-user subquery into one OR,
     * and adds that OR as one more restriction on the caller's condition. For example, with
     * containsNoRoleUser true and a managed subquery S, a user passes when its id is in the
     * role-less set or in S.
     */
    private QueryCondition mergeQueryConditionWithManager(QueryCondition queryCondition, String managerUserId, boolean containsNoRoleUser)
            throws Exception {
        List<Restriction> orRestrictions = new ArrayList<Restriction>();
        if (containsNoRoleUser) {
            orRestrictions.add(RestrictionFactory.inQuery("id", createNoRoleUserSubQuery()));
        }
        SubQuery subQuery = createManagedUsersSubQuery(managerUserId);
        if (subQuery != null) {
            orRestrictions.add(RestrictionFactory.inQuery("id", subQuery));
        }

        // A null caller condition becomes a fresh one. When containsNoRoleUser is false and the
        // managed-user subquery is null, the caller's condition is dropped altogether. A new
        // condition is returned whose only restriction is id equal to null, so the caller's paging
        // and filters do not carry over.
        queryCondition = queryCondition == null ? QueryFactory.create() : queryCondition;
        if (!orRestrictions.isEmpty()) {
            queryCondition.addRestriction(RestrictionFactory.or(orRestrictions));
            return queryCondition;
        } else {
            return QueryFactory.create().addRestriction(RestrictionFactory.eq("id", null));
        }
    }

    /**
     * Builds a distinct subquery of the custom-role ids the manager may administer. Grants are
     * gathered from three sources in turn: rows granted to the manager directly, rows granted to
     * each custom role the manager holds, and rows granted to each dep role the manager holds and
     * to every ancestor of it. classifyUserRole fills the two sets from the manager's own role
     * memberships.
     */
    private SubQuery createManagedCustomRolesSubQuery(String managerUserId) throws Exception {

        Set<String> customRoleIds = new HashSet<String>();
        Set<String> depRoleIds = new HashSet<String>();
        // 记录管理员的常量角色和部门角色
        classifyUserRole(managerUserId, customRoleIds, depRoleIds);

        // 记录限制列表
        List<Restriction> orRestrictions = new ArrayList<Restriction>();
        // 记录用户的常量角色授权和拒绝
        LinkedList<Restriction> userRoleRestrictions = createCustomRoleAcceptAndRejectRestriction(managerUserId);
        // Index 0 is the direct accept restriction and index 1 the direct reject; either may be
        // null when the manager has no such grants.
        Restriction userRoleAcceptRestriction = userRoleRestrictions.get(0);
        // The manager's direct rejections become a reject restriction over custom-role ids, which
        // is handed to every dealWith call below together with that role's own restrictions.
        Restriction userRoleRejectRestriction = createUserRejectRestriction("id", CustomRoleEntity.class, userRoleRestrictions.get(1));

        // A direct accept joins the OR list unchanged.
        if (userRoleAcceptRestriction != null) {
            orRestrictions.add(userRoleAcceptRestriction);
        }

        for (String customRoleId : customRoleIds) {
            LinkedList<Restriction> customRoleRestrictions = createCustomRoleAcceptAndRejectRestriction(customRoleId);
            dealWithCustomRole(customRoleRestrictions, userRoleRejectRestriction, orRestrictions, "id", CustomRoleEntity.class);
        }

        // The rejection subquery list is created once per starting dep role and passed at every
        // level of the upward walk, so dealWithDepRole can carry state from a lower level to its
        // ancestors; it is not shared between different starting roles.
        for (String depRoleId : depRoleIds) {
            List<SubQuery> childDepRoleRejectSubQueryList = new ArrayList<SubQuery>();
            do {
                LinkedList<Restriction> depRoleRestrictions = createCustomRoleAcceptAndRejectRestriction(depRoleId);
                dealWithDepRole(depRoleRestrictions, userRoleRejectRestriction, childDepRoleRejectSubQueryList, orRestrictions, "id",
                        CustomRoleEntity.class);

                // The do-while always processes the starting role and stops after the level whose
                // parent id is null. For a chain c, b, a where a's parent id is null, three
                // iterations run: c, b and a.
                depRoleId = getParentIdByDepRoleId(depRoleId);
                // 向上遍历
            } while (depRoleId != null);
        }

        // An empty OR list is passed as a null restriction rather than as an empty OR.
        return createDistinctSubQuery("id", CustomRoleEntity.class, orRestrictions.isEmpty() ? null : RestrictionFactory.or(orRestrictions));
    }

    /**
     * Dep-role counterpart of createManagedCustomRolesSubQuery, with the same three grant sources.
     * Here accepted and rejected dep roles expand to their subtrees through createTreeRestriction,
     * and every accepted dep-role id met along the way is added to allAcceptDepRoleIds for the
     * caller.
     */
    private SubQuery createManagedDepRolesSubQuery(String managerUserId, Set<String> allAcceptDepRoleIds) throws Exception {
        Set<String> customRoleIds = new HashSet<String>();
        Set<String> depRoleIds = new HashSet<String>();

        classifyUserRole(managerUserId, customRoleIds, depRoleIds);

        List<Restriction> orRestrictions = new ArrayList<Restriction>();
        // This first call already adds the manager's directly accepted dep roles to
        // allAcceptDepRoleIds.
        LinkedList<Restriction> userRoleRestrictions = createDepRoleAcceptAndRejectRestriction(managerUserId, allAcceptDepRoleIds);
        Restriction userRoleAcceptRestriction = userRoleRestrictions.get(0);
        Restriction userRoleRejectRestriction = createUserRejectRestriction("id", DepRoleEntity.class, userRoleRestrictions.get(1));

        if (userRoleAcceptRestriction != null) {
            orRestrictions.add(userRoleAcceptRestriction);
        }

        for (String customRoleId : customRoleIds) {
            LinkedList<Restriction> customRoleRestrictions = createDepRoleAcceptAndRejectRestriction(customRoleId, allAcceptDepRoleIds);
            dealWithCustomRole(customRoleRestrictions, userRoleRejectRestriction, orRestrictions, "id", DepRoleEntity.class);
        }

        // Walks each held dep role up to the top, merging the grants of each level as the
        // custom-role builder does.
        for (String depRoleId : depRoleIds) {
            List<SubQuery> childDepRoleRejectSubQueryList = new ArrayList<SubQuery>();
            do {

                LinkedList<Restriction> depRoleRestrictions = createDepRoleAcceptAndRejectRestriction(depRoleId, allAcceptDepRoleIds);
                dealWithDepRole(depRoleRestrictions, userRoleRejectRestriction, childDepRoleRejectSubQueryList, orRestrictions, "id",
                        DepRoleEntity.class);
                depRoleId = getParentIdByDepRoleId(depRoleId);
            } while (depRoleId != null);
        }

        return createDistinctSubQuery("id", DepRoleEntity.class, orRestrictions.isEmpty() ? null : RestrictionFactory.or(orRestrictions));
    }

    /**
     * Builds a distinct subquery of user ids taken from user-role link rows whose roleId falls
     * within the manager's scope, so a user counts as managed when any one of their role links
     * matches. The grant sources and the upward walk are the same as in the two role builders, but
     * the restrictions are written against the roleId column.
     */
    private SubQuery createManagedUsersSubQuery(String managerUserId) throws Exception {
        Set<String> customRoleIds = new HashSet<String>();
        Set<String> depRoleIds = new HashSet<String>();

        classifyUserRole(managerUserId, customRoleIds, depRoleIds);

        List<Restriction> orRestrictions = new ArrayList<Restriction>();
        // Unlike the role builders, one grant holder here yields a single roleId restriction that
        // mixes dep-role subtrees and custom roles; see createUserRestriction.
        LinkedList<Restriction> userRoleRestrictions = createUserAcceptAndRejectRestriction(managerUserId);
        Restriction userRoleAcceptRestriction = userRoleRestrictions.get(0);
        if (userRoleAcceptRestriction != null) {
            orRestrictions.add(userRoleAcceptRestriction);
        }
        // The direct reject is expressed on roleId of UserRoleMiddleEntity, the same column the
        // accepts use.
        Restriction userRoleRejectRestriction = createUserRejectRestriction("roleId", UserRoleMiddleEntity.class, userRoleRestrictions.get(1));

        for (String customRoleId : customRoleIds) {
            dealWithCustomRole(createUserAcceptAndRejectRestriction(customRoleId), userRoleRejectRestriction, orRestrictions, "roleId",
                    UserRoleMiddleEntity.class);
        }

        for (String depRoleId : depRoleIds) {
            List<SubQuery> childDepRoleRejectSubQueryList = new ArrayList<SubQuery>();
            do {
                dealWithDepRole(createUserAcceptAndRejectRestriction(depRoleId), userRoleRejectRestriction, childDepRoleRejectSubQueryList, orRestrictions, "roleId", UserRoleMiddleEntity.class);
                depRoleId = getParentIdByDepRoleId(depRoleId);
            } while (depRoleId != null);
        }

        // Projects userId, not id, so mergeQueryConditionWithManager can compare the result
        // against user ids.
        return createDistinctSubQuery("userId", UserRoleMiddleEntity.class, orRestrictions.isEmpty() ? null : RestrictionFactory.or(orRestrictions));
    }

    // ([accept],[reject])
    private LinkedList<Restriction> createUserAcceptAndRejectRestriction(String id) throws Exception {
        // Reads the grants held by id and returns [accept, reject] as roleId restrictions, either
        // of which may be null. The accept side is the accepted dep-role subtrees minus rejected
        // subtrees below them, plus accepted custom roles; the reject side is the mirror image.
        // For example, accepting dep role A and rejecting its child B gives accept = roleId in
        // subtree(A) and not in subtree(B), and reject = roleId in subtree(B).
        Set<String> acceptDepRoleIdSet = new HashSet<String>();
        Set<String> acceptCustomRoleIdSet = new HashSet<String>();
        Set<String> rejectDepRoleIdSet = new HashSet<String>();
        Set<String> rejectCustomRoleIdSet = new HashSet<String>();

        classifyUserManagedRole(id, acceptDepRoleIdSet, acceptCustomRoleIdSet, rejectDepRoleIdSet, rejectCustomRoleIdSet);

        LinkedList<Restriction> restrictions = new LinkedList<Restriction>();
        restrictions.add(createUserRestriction(acceptDepRoleIdSet, rejectDepRoleIdSet, acceptCustomRoleIdSet));
        restrictions.add(createUserRestriction(rejectDepRoleIdSet, acceptDepRoleIdSet, rejectCustomRoleIdSet));

        return restrictions;
    }

    // ([accept],[reject])
    private LinkedList<Restriction> createDepRoleAcceptAndRejectRestriction(String id, Set<String> allAcceptDepRoleIds) throws Exception {
        // Dep-role variant. Custom-role grants are read into throwaway sets, and
        // createTreeRestriction builds the id restrictions with the two sets swapped for the
        // reject entry.
        Set<String> acceptDepRoleIdSet = new HashSet<String>();
        Set<String> rejectDepRoleIdSet = new HashSet<String>();

        classifyUserManagedRole(id, acceptDepRoleIdSet, new HashSet<String>(), rejectDepRoleIdSet, new HashSet<String>());

        // The accepted ids accumulate into the caller's set, which is shared across every call
        // made while one managed subquery is built.
        allAcceptDepRoleIds.addAll(acceptDepRoleIdSet);

        LinkedList<Restriction> restrictions = new LinkedList<Restriction>();
        restrictions.add(createTreeRestriction(acceptDepRoleIdSet, rejectDepRoleIdSet, "id"));
        restrictions.add(createTreeRestriction(rejectDepRoleIdSet, acceptDepRoleIdSet, "id"));

        return restrictions;
    }

    // ([accept],[reject])
    private LinkedList<Restriction> createCustomRoleAcceptAndRejectRestriction(String id) throws Exception {
        // Custom-role variant, matched flat: accept and reject are plain id-in restrictions, each
        // null when its set is empty, and dep-role grants are discarded.
        Set<String> acceptCustomRoleIdSet = new HashSet<String>();
        Set<String> rejectCustomRoleIdSet = new HashSet<String>();

        classifyUserManagedRole(id, new HashSet<String>(), acceptCustomRoleIdSet, new HashSet<String>(), rejectCustomRoleIdSet);

        LinkedList<Restriction> restrictions = new LinkedList<Restriction>();
        restrictions.add(acceptCustomRoleIdSet.isEmpty() ? null : RestrictionFactory.in("id", acceptCustomRoleIdSet));
        restrictions.add(rejectCustomRoleIdSet.isEmpty() ? null : RestrictionFactory.in("id", rejectCustomRoleIdSet));

        return restrictions;
    }

    /**
     * Builds one OR branch for each in-dep-role and one for the custom roles. Each dep-role branch
     * ANDs roleId within the role's subtree, including the role itself, with roleId outside the
     * subtree of every not-in role that lies below it; not-in roles elsewhere are ignored. One
     * ancestor lookup is made for each pair of in and not-in ids. Returns null when both the
     * in-dep-role set and the custom-role set are empty.
     */
    private Restriction createUserRestriction(Set<String> inDepRoleSet, Set<String> notInDepRoleIdSet, Set<String> inCustomRoleIdSet)
            throws Exception {
        List<Restriction> orRestrictions = new ArrayList<Restriction>();

        for (String inRoleId : inDepRoleSet) {
            List<Restriction> andRestrictions = new ArrayList<Restriction>();
            for (String notInRoleId : notInDepRoleIdSet) {
                // A not-in role lies below the in role when the in role appears among its ancestor
                // ids.
                Set<String> parentIds = getAllDepRoleParentIdsByDepRoleId(notInRoleId);
                if (parentIds.contains(inRoleId)) {
                    // When no subtree subquery is available, only that single id is excluded; the
                    // in role below falls back to eq in the same way.
                    SubQuery notInSubQuery = subQueryAllChildIdsByDepRoleId(notInRoleId, true);
                    if (notInSubQuery != null) {
                        andRestrictions.add(RestrictionFactory.notInQuery("roleId", notInSubQuery));
                    } else {
                        andRestrictions.add(RestrictionFactory.neq("roleId", notInRoleId));
                    }
                }
            }

            SubQuery inSubQuery = subQueryAllChildIdsByDepRoleId(inRoleId, true);
            if (inSubQuery != null) {
                andRestrictions.add(RestrictionFactory.inQuery("roleId", inSubQuery));
            } else {
                andRestrictions.add(RestrictionFactory.eq("roleId", inRoleId));
            }
            if (!andRestrictions.isEmpty()) {
                orRestrictions.add(RestrictionFactory.and(andRestrictions));
            }
        }

        // Custom-role ids match roleId directly, and no rejection applies to them inside this
        // restriction.
        if (!inCustomRoleIdSet.isEmpty()) {
            orRestrictions.add(RestrictionFactory.in("roleId", inCustomRoleIdSet));
        }

        return orRestrictions.isEmpty() ? null : RestrictionFactory.or(orRestrictions);
    }

    /**
     * Distinct ids of users that appear in no user-role link row: the inner subquery lists every
     * userId that has a link, and the outer one takes user ids not in that list.
     */
    private SubQuery createNoRoleUserSubQuery() {
        SubQuery userRoleMiddleEntitySubQuery = new SubQuery();
        userRoleMiddleEntitySubQuery.setColumn(new DataColumn("userId", DataColumn.DISTINCT));
        userRoleMiddleEntitySubQuery.setEntityClass(UserRoleMiddleEntity.class);

        SubQuery userEntitySubQuery = new SubQuery();
        userEntitySubQuery.setColumn(new DataColumn("id", DataColumn.DISTINCT));
        userEntitySubQuery.setEntityClass(UserEntity.class);
        userEntitySubQuery.setRestriction(RestrictionFactory.notInQuery("id", userRoleMiddleEntitySubQuery));

        return userEntitySubQuery;
    }

    /**
     * Loads the authority rows of this controller's entity type and authority type whose roleId is
     * the given id, then sorts each row's authorityEntityId into the accepted or rejected, custom
     * or dep-role set. Rows with other authority values are ignored, and a null result from the
     * DAO leaves the sets untouched. The sets are only added to, never cleared, and every caller
     * passes fresh ones.
     */
    private void classifyUserManagedRole(String id, Set<String> acceptDepRoleIdSet, Set<String> acceptCustomRoleIdSet,
                                         Set<String> rejectDepRoleIdSet, Set<String> rejectCustomRoleIdSet) throws Exception {
        List<AuthorityEntity> roleAuthorityList = getSession().getAuthorityDAO().find(QueryFactory.create().addRestriction(
                RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType())).addRestriction(
                RestrictionFactory.eq("roleId", id)).addRestriction(
                RestrictionFactory.eq("authorityType", getAuthorityType())));

        if (roleAuthorityList != null) {
            for (AuthorityEntity entity : roleAuthorityList) {
                AuthorityValue authorityValue = entity.getAuthority();
                String roleId = entity.getAuthorityEntityId();
                // One custom-role lookup per row decides the kind; any id without a custom-role
                // record goes into a dep-role set, whether or not it is a dep role.
                boolean isCustomRoleId = getSession().getCustomRoleDAO().getById(roleId) != null;
                if (authorityValue == AuthorityValue.ACCEPT) {
                    if (isCustomRoleId) {
                        acceptCustomRoleIdSet.add(roleId);
                    } else {
                        acceptDepRoleIdSet.add(roleId);
                    }
                }
                if (authorityValue == AuthorityValue.REJECT) {
                    if (isCustomRoleId) {
                        rejectCustomRoleIdSet.add(roleId);
                    } else {
                        rejectDepRoleIdSet.add(roleId);
                    }
                }
            }
        }

    }
}
