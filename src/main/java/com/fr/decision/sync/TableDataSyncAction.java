/*
 * Applies a table-sourced personnel snapshot (departments, posts, department-post roles, custom
 * roles, users and their role links) to the platform through a PersonnelController, so that the
 * platform matches the table. before() loads the admin list, checks dep roles and, unless
 * other-source data is kept, deletes entities whose creation type differs from the sync's
 * operation type. execute() initialises the syncData and platformData snapshots, runs
 * tableDataSync in a fixed order and then kicks out online users collected on the way. syncData
 * and platformData are read by almost every method, and kickedUserNames is filled by the user
 * steps and consumed once by kickOutUsers. tableDataSync always closes the cache-backed user
 * collections in its finally block.
 */
package com.fr.decision.sync;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.controller.personnel.PersonnelWork;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.sync.cache.Entry;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.webservice.exception.login.LoginInfoNotAvailableException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.login.controller.FineLoginController;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.message.ErrorMessage;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.record.analyzer.Track;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Table插件同步
 */
@EnableMetrics
public class TableDataSyncAction implements PersonnelWork {

    /**
     * Table-side snapshot. Its maps are the desired state that every sync step compares the
     * platform against.
     */
    private SyncData syncData = null;
    /**
     * Platform-side snapshot, taken from syncData in the constructor. It is fetched again in
     * execute if it is still null.
     */
    private PlatformData platformData = null;
    private PasswordValidator passwordValidator = null;

    /**
     * Names of users whose sessions must end: users whose name or password changed, users disabled
     * because they left the table, and deleted other-source users. A Set collapses a name that is
     * added by several steps, and kickOutUsers reads it after the sync.
     */
    private Set<String> kickedUserNames = new HashSet<String>();

    /**
     * Leaves every field null, so the public constructor is the only usable way to build an
     * instance.
     */
    private TableDataSyncAction() {
    }

    /**
     * syncData must not be null here, because getPlatformData is called on it immediately.
     */
    public TableDataSyncAction(SyncData syncData, PasswordValidator passwordValidator) {
        this.syncData = syncData;
        this.platformData = syncData.getPlatformData();
        this.passwordValidator = passwordValidator;
    }

    /**
     * Each null check records the error through generateErrorMessage and then rethrows it, so
     * nothing is written to the platform when either snapshot is missing.
     */
    @Override
    public void execute(PersonnelController controller) throws Exception {
        if (syncData == null) {
            Exception exception = new IllegalArgumentException("syncData cannot be null");
            generateErrorMessage(exception.getMessage(), exception);
            throw exception;
        }

        // platformData stays null if syncData had none at construction, so it is fetched once more
        // before giving up.
        if (platformData == null) {
            platformData = syncData.getPlatformData();
            if (platformData == null) {
                Exception e = new IllegalArgumentException("platformData cannot be null");
                generateErrorMessage(e.getMessage(), e);
                throw e;
            }
        }

        //初始化数据
        platformData.init(controller);
        syncData.init(controller);
        tableDataSync(controller);
        // Runs only if tableDataSync returned normally. An exception skips the kick-out, even
        // though closeResource has already run.
        kickOutUsers();
    }

    /**
     * initAdmins must come first, because deleteDiffSourceUser excludes platformData.getAdmins()
     * from both its listing and its removal; empty admins would let admin accounts match the
     * delete.
     */
    @Override
    public void before(PersonnelController controller) throws Exception {
        //保证删除存在权限的用户列表没有数据
        platformData.initAdmins(controller);

        checkDirtyData(controller);

        clearWhenNotKeepOtherSource(controller);
    }

    /**
     * Closes the cache-backed user collections of both snapshots. Nothing may read getUserMap,
     * getUserDepartPostMap, getUserCustomMap, getPlatformUser or getPlatformUserRole after this
     * call.
     */
    public void closeResource() {
        platformData.getPlatformUser().close();
        platformData.getPlatformUserRole().close();
        syncData.getUserMap().close();
        syncData.getUserDepartPostMap().close();
        syncData.getUserCustomMap().close();
    }


    /**
     * 表数据同步
     *
     * @param controller controller
     * @throws Exception
     */
    public void tableDataSync(PersonnelController controller) throws Exception {
        // The order matters. Departments and posts must exist before depRoleSync links them, and
        // roles must exist before userSync connects users to role ids. The disable and delete
        // steps run after all adds and updates, so entities just matched are not disabled.
        try {
            //更新部门数据
            departmentSync(controller);
            //更新岗位数据
            postSync(controller);
            //更新部门岗位数据
            depRoleSync(controller);
            //更新自定义角色数据
            customRoleSync(controller);
            //更新用户数据
            userSync(controller);
            //删除平台上多余的用户, 用户停用掉, 并踢出, 删除用户角色数据
            disableExtraUser(controller);
            //删除平台上多余的组织角色
            deleteDepRole(controller);
            //将多余的自定义角色停用
            disableCustomRole(controller);
            //将多余的岗位停用
            disablePost(controller);
            //将多余的部门停用
            disableDepartment(controller);

            // When other-source data is not kept, the same cleanup already ran in before(). In
            // that case only the sync-source rows remain, and this branch is skipped.
            if (syncData.getDetail().isKeepOtherSourceSameData()) {
                //删除那些不是Table同步下来的用户
                deleteDiffSourceUser(controller);
                //删除那些不是Table同步下来的部门岗位，并记下名字用于结果展示
                deleteDiffSourceDepRole(controller);
            }
            // count runs inside the try, before the finally closes the collections, so the
            // platform snapshot is still open when the current totals are computed.
            count(controller);
        } finally {
            //关闭打开了的流
            closeResource();
        }
    }


    /**
     * 将Table中的部门数据同步到JAVA平台
     *
     * @param controller controller
     * @throws Exception
     */
    protected void departmentSync(PersonnelController controller) throws Exception {
        // For tree data, the key map and the id map must be the same size. For example, three
        // keyed departments sharing only two distinct ids gives 3 against 2, and the sync aborts
        // before any department is written.
        if (syncData.isTreeTableData()) {
            //如果是树型,校验部门ID是否重复
            if (!ComparatorUtils.equals(syncData.getDepartmentMap().size(), syncData.getDepartmentIdMap().size())) {
                FineLoggerFactory.getLogger().error("reserved word conflict");
                throw new RuntimeException("department data error");
            }
        }

        // A department is matched first by its map key. If the key is unknown but the id exists on
        // the platform, the department is updated in place, and so is its department-only DepRole
        // (empty post id), so its path and types follow.
        for (Map.Entry<String, Department> syncDepartmentEntry : syncData.getDepartmentMap().entrySet()) {
            Department platformDepartment = platformData.getPlatformDepartment().get(syncDepartmentEntry.getKey());
            Department syncDepartment = syncDepartmentEntry.getValue();
            if (platformDepartment == null) {
                //平台中没有此部门时
                if (platformData.getPlatformIdDepartment().containsKey(syncDepartment.getId())) {
                    controller.getDepartmentController().update(syncDepartment);
                    //需要同步更新DepRole中的departmentId 否则数据对不上
                    String depRoleId = platformData.getPlatformDepRole().get(new DepartAndPost(syncDepartment.getId(), StringUtils.EMPTY));
                    controller.updateDepRole(new DepRole()
                            .id(depRoleId)
                            .departmentId(syncDepartment.getId())
                            .postId(StringUtils.EMPTY)
                            .fullPath(syncDepartment.getFullPath())
                            .creationType(syncData.getOperationType())
                            .lastOperationType(syncData.getOperationType()));
                } else {
                    controller.addDepartment(syncDepartment);
                }
            } else {
                //平台上有相同的部门
                //对于有更新的部门做出更新.
                boolean needUpdate = false;
                // A changed creation type means ownership of the department moved. Both the
                // creation type and the last-operation type are therefore copied from the sync
                // side.
                if (platformDepartment.getCreationType() != syncDepartment.getCreationType()) {
                    platformDepartment.setCreationType(syncDepartment.getCreationType());
                    platformDepartment.setLastOperationType(syncDepartment.getLastOperationType());
                    needUpdate = true;
                }

                // A disabled department is re-enabled unless its last operation was manual. A
                // department disabled by an administrator stays disabled even though it is still
                // in the table.
                if (!platformDepartment.isEnable() && platformDepartment.getLastOperationType() != ManualOperationType.KEY) {
                    // 原来没有此部门,或者部门逻辑删除, 此部门被同步,改部门.
                    platformDepartment.setEnable(true);
                    needUpdate = true;
                }

                if (needUpdate) {
                    controller.getDepartmentController().update(platformDepartment);
                }

                //并且需要存在etl部门id对应的depRole
                String depRoleId = platformData.getPlatformDepRole().get(new DepartAndPost(syncDepartment.getId(), StringUtils.EMPTY));
                // The department exists but its department-only DepRole is missing. A new one is
                // created with a generated id and the sync's creation type, so users can still be
                // linked to the department.
                if (StringUtils.isEmpty(depRoleId)) {
                    controller.addDepRole(new DepRole()
                            .id(UUIDUtil.generate())
                            .creationType(syncDepartment.getCreationType())
                            .lastOperationType(syncDepartment.getCreationType())
                            .fullPath(syncDepartment.getFullPath())
                            .departmentId(syncDepartment.getId())
                            .postId(StringUtils.EMPTY));
                    FineLoggerFactory.getLogger().warn(
                            "depRole lost department: {}, it would be fixed",
                            syncDepartment.getId());
                } else {
                    // getPlatformDepRoleID maps a DepRole id back to its DepartAndPost. The role
                    // is rewritten only when its recorded type differs from the department's
                    // creation type; a full-path change alone does not trigger an update here.
                    if (platformData.getPlatformDepRoleID().get(depRoleId).getType() != syncDepartment.getCreationType()) {
                        controller.updateDepRole(new DepRole()
                                .id(depRoleId)
                                .departmentId(syncDepartment.getId())
                                .postId(StringUtils.EMPTY)
                                .fullPath(syncDepartment.getFullPath())
                                .creationType(syncDepartment.getCreationType())
                                .lastOperationType(syncDepartment.getCreationType())
                        );
                    }
                }
            }
        }
    }

    /**
     * 将Table中的岗位数据同步到JAVA平台
     *
     * @param controller controller
     * @throws Exception
     */
    protected void postSync(PersonnelController controller) throws Exception {
        // Same matching as for departments: by key first, then by id. An unknown id means a new
        // post. The post's dep roles are handled by depRoleSync.
        for (Map.Entry<String, Post> tablePost : syncData.getPostMap().entrySet()) {
            Post postInfoFromPlatform = platformData.getPlatformPost().get(tablePost.getKey());
            if (postInfoFromPlatform == null) {
                Post syncPost = tablePost.getValue();
                if (!platformData.getPlatformIdPost().containsKey(syncPost.getId())) {
                    controller.getPostController().add(syncPost);
                } else {
                    controller.getPostController().update(syncPost);
                }
            } else {
                //对于有更新的Post做出更新.
                boolean needUpdate = false;
                if (postInfoFromPlatform.getCreationType() != tablePost.getValue().getCreationType()) {
                    postInfoFromPlatform.setCreationType(tablePost.getValue().getCreationType());
                    postInfoFromPlatform.setLastOperationType(tablePost.getValue().getLastOperationType());
                    needUpdate = true;
                }

                // As for departments, a post disabled by a manual operation is not re-enabled by
                // the sync.
                if (!postInfoFromPlatform.isEnable() && postInfoFromPlatform.getLastOperationType() != ManualOperationType.KEY) {
                    // 原来没有此角色,或者角色逻辑删除, 且此角色被同步,则改角色.
                    postInfoFromPlatform.setEnable(true);
                    needUpdate = true;
                }

                if (needUpdate) {
                    controller.getPostController().update(postInfoFromPlatform);
                }
            }
        }
    }

    /**
     * 将Table中的组织角色数据同步到JAVA平台
     *
     * @param controller controller
     * @throws Exception
     */
    protected void depRoleSync(PersonnelController controller) throws Exception {
        // syncData.getDepRole maps each department-post pair to its DepRole id. A pair missing
        // from the platform is added with the sync-side id, and its type and full path are taken
        // from the key.
        for (Map.Entry<DepartAndPost, String> entry : syncData.getDepRole().entrySet()) {
            DepartAndPost key = entry.getKey();
            if (!platformData.getPlatformDepRole().containsKey(key)) {
                DepRole depRole = new DepRole();
                depRole.setId(entry.getValue());
                depRole.setDepartmentId(key.getDepartmentId());
                depRole.setPostId(key.getPostId());
                depRole.setCreationType(key.getType());
                depRole.setLastOperationType(key.getType());
                depRole.setFullPath(key.getFullPath());

                controller.addDepRole(depRole);
            } else {
                // The existing pair is looked up through the sync-side id, so its recorded type
                // and full path can be compared against the key.
                DepartAndPost oldDAP = platformData.getPlatformDepRoleID().get(entry.getValue());
                // Objects.equals treats two null paths as equal, so an unset path on both sides
                // does not trigger an update.
                boolean needUpdate = oldDAP.getType() != key.getType() || !Objects.equals(oldDAP.getFullPath(), key.getFullPath());
                if (needUpdate) {
                    controller.updateDepRole(
                            new DepRole()
                                    .id(entry.getValue())
                                    .departmentId(key.getDepartmentId())
                                    .postId(key.getPostId())
                                    .creationType(key.getType())
                                    .lastOperationType(key.getType())
                                    .fullPath(key.getFullPath())
                    );
                }
            }
        }
    }

    /**
     * 将Table中的自定义角色数据同步到JAVA平台
     *
     * @param controller controller
     * @throws Exception
     */
    protected void customRoleSync(PersonnelController controller) throws Exception {
        // A role id column counts as configured when getRoleIdIndex() > -1. Only then can an
        // unmatched key be resolved by id into an update; otherwise every unmatched role is added
        // as new.
        boolean enableRoleId = syncData.getDetail().getRoleIdIndex() > -1;
        for (Map.Entry<String, CustomRole> tableCustom : syncData.getCustomRoleMap().entrySet()) {
            //角色名相同
            CustomRole roleInfoFromPlatform = platformData.getPlatformCustomrole().get(tableCustom.getKey());
            if (roleInfoFromPlatform == null) {
                if (enableRoleId) {
                    CustomRole syncRole = tableCustom.getValue();
                    if (platformData.getPlatformIdCustomrole().containsKey(syncRole.getId())) {
                        controller.getCustomRoleController().update(syncRole);
                    } else {
                        controller.getCustomRoleController().add(syncRole);
                    }
                } else {
                    controller.getCustomRoleController().add(tableCustom.getValue());
                }
            } else {
                //对于有更新的角色做出更新.
                boolean needUpdate = false;
                if (roleInfoFromPlatform.getCreationType() != tableCustom.getValue().getCreationType()) {
                    roleInfoFromPlatform.setCreationType(tableCustom.getValue().getCreationType());
                    roleInfoFromPlatform.setLastOperationType(tableCustom.getValue().getLastOperationType());
                    needUpdate = true;
                }

                // As for departments and posts, a role whose last operation was manual stays
                // disabled.
                if (!roleInfoFromPlatform.isEnable() && roleInfoFromPlatform.getLastOperationType() != ManualOperationType.KEY) {
                    // 原来没有此角色,或者角色逻辑删除, 且此角色被同步,则改角色.
                    roleInfoFromPlatform.setEnable(true);
                    needUpdate = true;
                }

                if (needUpdate) {
                    controller.getCustomRoleController().update(roleInfoFromPlatform);
                }
            }
        }
    }

    /**
     * 将Table中的数据同步到JAVA平台
     *
     * @param controller controller
     * @throws Exception
     */
    protected void userSync(PersonnelController controller) throws Exception {
        //根据DB中的数据更新user表
        boolean enableUserId = syncData.getDetail().getUserIdIndex() > -1;

        // Each entry pairs a table key with a User, and the same key is looked up on the platform
        // side.
        for (Entry<String, User> tableUser : syncData.getUserMap()) {
            //用户名相同
            User user = platformData.getPlatformUser().get(tableUser.getKey());
            //当userId不为Null时,并通过userId查找到Offline中对应的数据, 进行更新操作
            if (enableUserId && user == null) {
                User syncUser = tableUser.getValue();
                user = platformData.getPlatformUser().getByPrimary(syncUser.getId());
            }

            if (user == null) {
                //用户名不同,表示新的用户,添加
                addNewUser(tableUser.getValue(), controller);
                // The success count is incremented once for each added user.
                syncData.getResultData().increaseSuccessUserCount();
            } else {
                User syncUser = tableUser.getValue();
                // Users whose name or password contains characters rejected by
                // WebServiceUtils.containSQLChars are logged and skipped entirely. Neither their
                // data nor their role links change.
                if (WebServiceUtils.containSQLChars(syncUser.getUserName()) || WebServiceUtils.containSQLChars(syncUser.getPassword())) {
                    FineLoggerFactory.getLogger().error(String.format("syncUser contains forbidden info, username is %s", syncUser.getUserName()));
                    continue;
                }
                //如果相同,则更新用户数据以及调整权限配置
                syncUser.setId(user.getId());
                // The password is encoded before it is compared, because the platform copy is held
                // in encoded form. Unlike addNewUser, this branch calls passwordValidator without
                // a null check.
                syncUser.setPassword(passwordValidator.encode(syncUser.getUserName(), syncUser.getPassword()));
                //检查是否需要更新,防止频繁对User表做更新
                boolean needUpdate = false;

                // 如果新旧用户的密码或者用户名不一致,需要将此用户踢出.
                if (!equal(syncUser.getUserName(), user.getUserName()) || !equal(syncUser.getPassword(), user.getPassword())) {
                    kickedUserNames.add(user.getUserName());
                    needUpdate = true;
                }

                // Keeps an administrator's disable in place: the sync copy is forced to disabled
                // with a manual last operation, so the update below does not re-enable the user.
                if (disabledByManager(user)) {
                    //super把用户停用且不是table同步过来的,走table同步 需要把table同步更新到platform.
                    syncUser.setEnable(false);
                    syncUser.setLastOperationType(ManualOperationType.KEY);
                }

                // The non-short-circuit | evaluates every comparison, but only the combined
                // boolean is used. Because equal treats null and "" alike, an empty phone on one
                // side and a null on the other is not a change.
                needUpdate |= !equal(syncUser.getWorkPhone(), user.getWorkPhone())
                        | !equal(syncUser.getEmail(), user.getEmail())
                        | !equal(syncUser.getRealName(), user.getRealName())
                        | !equal(syncUser.getMobile(), user.getMobile())
                        | (user.isEnable() != syncUser.isEnable())
                        | (user.getCreationType() != syncUser.getCreationType())
                        | (user.getLastOperationType() != syncUser.getLastOperationType());
                if (needUpdate) {
                    controller.getUserController().update(syncUser);
                    // An existing user counts as a success only when a row was actually written.
                    syncData.getResultData().increaseSuccessUserCount();
                }

                //有对应的部门岗位,重新配置权限
                List<DepartAndPost> syncDepAndPosts = syncData.getUserDepartPostMap().get(syncUser.getUserName());
                List<String> syncCustomRoles = syncData.getUserCustomMap().get(syncUser.getUserName());
                //找原有配置
                List<Role> roles = platformData.getPlatformUserRole().get(user.getId());
                //权限
                if (syncDepAndPosts != null) {
                    // Each distinct pair is translated to a DepRole id, and pairs unknown to
                    // syncData.getDepRole are skipped. A link is added only if the user has no DEP
                    // role with that id yet; with no existing roles, every resolved pair is
                    // linked.
                    List<DepartAndPost> syncDepAndPost = removeDuplicate(syncDepAndPosts);
                    for (DepartAndPost depAndPost : syncDepAndPost) {
                        String depId = syncData.getDepRole().get(depAndPost);
                        if (depId == null) {
                            continue;
                        }
                        if (roles != null) {
                            boolean isNeedAdd = true;
                            //有则不做任何修改,没有则添加
                            for (Role role : roles) {
                                if (RoleType.fromInteger(role.getRoleType()) == RoleType.DEP
                                        && ComparatorUtils.equals(depId, role.getRoleId())) {
                                    isNeedAdd = false;
                                    break;
                                }
                            }
                            if (isNeedAdd) {
                                controller.connectUserDepRole(user.getId(), depId);
                            }
                        } else {
                            controller.connectUserDepRole(user.getId(), depId);
                        }
                    }
                }

                // Role names that are not in the sync's custom role map, or whose role has no id,
                // are skipped. The rest are linked unless the user already holds a CUSTOM role
                // with the same id.
                if (syncCustomRoles != null) {
                    List<String> customRoleNames = removeDuplicate(syncCustomRoles);
                    for (String customRoleName : customRoleNames) {
                        CustomRole customRole = syncData.getCustomRoleMap().get(customRoleName);
                        if (customRole == null || customRole.getId() == null) {
                            continue;
                        }
                        String customRoleId = customRole.getId();
                        if (roles != null) {
                            boolean isNeedAdd = true;
                            //有则不做任何修改,没有则添加
                            for (Role role : roles) {
                                if (RoleType.fromInteger(role.getRoleType()) == RoleType.CUSTOM
                                        && ComparatorUtils.equals(customRoleId, role.getRoleId())) {
                                    isNeedAdd = false;
                                    break;
                                }
                            }
                            if (isNeedAdd) {
                                controller.connectUserCustomRole(user.getId(), customRoleId);
                            }
                        } else {
                            controller.connectUserCustomRole(user.getId(), customRoleId);
                        }
                    }
                }

                // Removal pass over the user's existing roles. A role is kept when the current
                // table data still grants it, and otherwise it may be unlinked, depending on who
                // created it.
                if (roles != null) {
                    for (Role role : roles) {
                        boolean isNeedDelete = true;
                        if (RoleType.fromInteger(role.getRoleType()) == RoleType.DEP) {
                            //如果有同步过来的则不删除
                            search:
                            {
                                if (syncDepAndPosts != null) {
                                    for (DepartAndPost depAndPost : syncDepAndPosts) {
                                        String innerDepId = syncData.getDepRole().get(depAndPost);
                                        if (innerDepId != null && ComparatorUtils.equals(innerDepId, role.getRoleId())) {
                                            isNeedDelete = false;
                                            break search;
                                        }
                                    }
                                }
                            }
                            //原来有的组织角色, 经过同步操作, 对应的岗位角色被删除(逻辑or物理), 此时应该将原有的权限删除(物理删除)
                            if (isNeedDelete) {
                                // A DEP link that is no longer granted is removed only when its
                                // DepRole is unknown to the platform snapshot or was created by
                                // the sync. Links to manually created dep roles are kept.
                                DepartAndPost depAndPost = platformData.getPlatformDepRoleID().get(role.getRoleId());
                                if (depAndPost == null || depAndPost.getType() == SyncOperationType.KEY) {
                                    controller.disconnectUserDepRole(user.getId(), role.getRoleId());
                                }
                            }
                        }

                        // Reset, because the DEP check above may have cleared the flag. The CUSTOM
                        // check must start from true.
                        isNeedDelete = true;
                        if (RoleType.fromInteger(role.getRoleType()) == RoleType.CUSTOM) {
                            search:
                            {
                                if (syncCustomRoles != null) {
                                    for (String customRoleName : syncCustomRoles) {
                                        CustomRole customRole = syncData.getCustomRoleMap().get(customRoleName);
                                        if (customRole == null) {
                                            continue;
                                        }
                                        if (ComparatorUtils.equals(customRole.getId(), role.getRoleId())) {
                                            isNeedDelete = false;
                                            break search;
                                        }
                                    }
                                }
                            }

                            //原来有的自定义角色, 经过同步操作, 对应的角色被删除(逻辑or物理), 此时应该将原有的权限删除(物理删除)
                            if (isNeedDelete) {
                                // The rule is the reverse of the DEP case: a CUSTOM link is
                                // removed unless the role was created manually, and unknown roles
                                // are unlinked as well.
                                CustomRole customRole = platformData.getPlatformIdCustomrole().get(role.getRoleId());
                                if (customRole != null && customRole.getCreationType() == ManualOperationType.KEY) {
                                    continue;
                                }
                                controller.disconnectUserCustomRole(user.getId(), role.getRoleId());
                            }
                        }
                    }
                }
            }
        }
    }

    //判断用户是否是被管理员停用,而不是被表数据同步器停用.
    private boolean disabledByManager(User user) {
        // True when the user is disabled and a manual operation either created or last touched the
        // account. For example, a synced user later disabled by an administrator has a manual last
        // operation, so this returns true.
        return !user.isEnable()
                && (user.getCreationType() == ManualOperationType.KEY || user.getLastOperationType() == ManualOperationType.KEY);
    }

    //两个字符串相同,相等. 规定："",null相同
    private boolean equal(String a, String b) {
        // Both null and "" count as empty. For example, equal(null, "") and equal("a", "a") are
        // true, and equal("a", null) is false.
        return (StringUtils.isEmpty(a) && StringUtils.isEmpty(b)) || Objects.equals(a, b);
    }

    /**
     * 添加user，添加包含部门岗位的User
     *
     * @param user       平台用户
     * @param controller controller
     * @throws Exception
     */
    private void addNewUser(User user, PersonnelController controller) throws Exception {
        // A rejected name or password means the user is not added and no role links are created.
        if (WebServiceUtils.containSQLChars(user.getUserName()) || WebServiceUtils.containSQLChars(user.getPassword())) {
            FineLoggerFactory.getLogger().error(String.format("syncUser contains forbidden info, username is %s", user.getUserName()));
            return;
        }

        // Table rows without an id get a generated one, so the role links below have a user id to
        // point at.
        if (StringUtils.isEmpty(user.getId())) {
            user.setId(UUIDUtil.generate());
        }
        //加密密码
        String password = user.getPassword();
        // Without a validator, the password is stored exactly as it came from the table.
        if (passwordValidator != null) {
            password = passwordValidator.encode(user.getUserName(), password);
        }
        user.setPassword(password);
        controller.getUserController().add(user);
        // Dep role links come from the deduplicated pairs, and pairs without a DepRole id are
        // skipped. Custom role links follow the same pattern, keyed by role name.
        List<DepartAndPost> userDepRoles = syncData.getUserDepartPostMap().get(user.getUserName());
        if (userDepRoles != null) {
            List<DepartAndPost> syncDepAndPosts = removeDuplicate(userDepRoles);
            for (DepartAndPost depAndPost : syncDepAndPosts) {
                String depRoleId = syncData.getDepRole().get(depAndPost);
                if (depRoleId == null) {
                    continue;
                }
                controller.connectUserDepRole(user.getId(), depRoleId);
            }
        }
        List<String> userCustomRoles = syncData.getUserCustomMap().get(user.getUserName());
        if (userCustomRoles != null) {
            List<String> customRoleNames = removeDuplicate(userCustomRoles);
            for (String customRoleName : customRoleNames) {
                CustomRole customRole = syncData.getCustomRoleMap().get(customRoleName);
                if (customRole == null) {
                    continue;
                }
                controller.connectUserCustomRole(user.getId(), customRole.getId());
            }
        }
    }

    /**
     * 对于数据库中有的用户，而Table中没有的用户，将它们踢出,并置为不可用,且删除这些用户的岗位部门角色
     *
     * @param controller controller
     * @throws Exception
     */
    private void disableExtraUser(PersonnelController controller) throws Exception {
        // Walks the platform users whose keys are absent from the table.
        boolean enableUserId = syncData.getDetail().getUserIdIndex() > -1;

        for (Entry<String, User> user : platformData.getPlatformUser()) {
            if (!syncData.getUserMap().containsKey(user.getKey())) {
                //同步时不存在的用户
                User platformUser = user.getValue();
                //主键仍存在于同步数据中, 或手动创建的用户, 不做处理
                if (platformUser == null
                        || enableUserId && syncData.getUserMap().getByPrimary(platformUser.getId()) != null
                        || platformUser.getCreationType() == ManualOperationType.KEY) {
                    continue;
                }

                // 只对同步出来的user设置为停用状态,逻辑删除.
                // 如果原来user是停用状态,且不是由此次同步停用,则不改变user状态.
                if (platformUser.isEnable()) {
                    platformUser.setEnable(false);
                    platformUser.setLastOperationType(SyncOperationType.KEY);
                    controller.getUserController().update(platformUser);
                    kickedUserNames.add(platformUser.getUserName());
                }

                // 同步后, 删除平台上遗留的权限配置
                List<Role> roles = platformData.getPlatformUserRole().get(platformUser.getId());
                if (roles == null || roles.size() == 0) {
                    continue;
                }
                for (Role role : roles) {
                    RoleType roleType = RoleType.fromInteger(role.getRoleType());
                    // Only links to roles the sync owns are dropped. A DEP link goes when its
                    // DepRole has the sync type; a CUSTOM link goes when the role is unknown or
                    // sync-created.
                    if (roleType == RoleType.DEP) {
                        DepartAndPost depAndPost = platformData.getPlatformDepRoleID().get(role.getRoleId());
                        if (depAndPost.getType() == SyncOperationType.KEY) {
                            controller.disconnectUserDepRole(platformUser.getId(), role.getRoleId());
                        }
                    }
                    if (roleType == RoleType.CUSTOM) {
                        CustomRole customRole = platformData.getPlatformIdCustomrole().get(role.getRoleId());
                        if (customRole == null || customRole.getCreationType() == SyncOperationType.KEY) {
                            controller.disconnectUserCustomRole(platformUser.getId(), role.getRoleId());
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除平台上, 没有在etl_org中出现过的岗位部门, 且逻辑删除
     *
     * @param controller controller
     * @throws Exception
     */
    protected void deleteDepRole(PersonnelController controller) throws Exception {
        //同步时不存在的部门岗位
        for (Map.Entry<DepartAndPost, String> entry : platformData.getPlatformDepRole().entrySet()) {
            // Only sync-created pairs with a non-empty post id are removed. Department-only roles
            // (empty post) stay; their departments are disabled later by disableDepartment
            // instead.
            if (!syncData.getDepRole().containsKey(entry.getKey())) {
                DepartAndPost departAndPost = entry.getKey();
                //只有在数据库中, 是由ETL创建, 并且depRole的postID不为null的时候, 才删除
                if (departAndPost.getType() == SyncOperationType.KEY && StringUtils.isNotEmpty(departAndPost.getPostId())) {
                    controller.removeDepRole(entry.getValue());
                }
            }
        }
    }

    /**
     * 删除那些不是有ETL同步或添加的用户，当允许共存是需要
     *
     * @param controller controller
     * @throws Exception
     */
    protected void deleteDiffSourceUser(PersonnelController controller) throws Exception {
        // 先取出删除的用户显示
        List<Object> users = controller.getDiffSourceUsers(syncData.getOperationType(),
                QueryFactory.create()
                        .addSort("realAlias")
                        .addRestriction(RestrictionFactory.notIn("userName", platformData.getAdmins()))
        );

        // Each row is an Object[]. The first element is joined to the second with "-" for the
        // result display and is also queued for kick-out as a user name.
        for (Object user : users) {
            syncData.getResultData().addOtherSourceRole(RoleType.USER,
                    ((Object[]) user)[0] + "-" + ((Object[]) user)[1]);
            kickedUserNames.add(((Object[]) user)[0].toString());
        }
        // Removes every non-admin user whose creation type differs from the sync's. The removal
        // query does not depend on the listing above; both exclude the same admin names.
        controller.getUserController().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType()))
                .addRestriction(RestrictionFactory.notIn("userName", platformData.getAdmins())));
    }

    /**
     * 删除那些平台上不是有ETL同步或添加的部门岗位，当允许共存是需要
     *
     * @param controller controller
     * @throws Exception
     */
    protected void deleteDiffSourceDepRole(PersonnelController controller) throws Exception {
        // Lists at most OTHER_SOURCE_DATA_MAX other-source dep roles, excluding the root dep role,
        // for display only.
        List<DepRole> depRoles = controller.getDepartmentController().findDepRole(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())).count(SyncResultData.OTHER_SOURCE_DATA_MAX).addRestriction(RestrictionFactory.neq("id", AbstractController.ROOT_DEP_ROLE_ID)));
        for (DepRole depRole : depRoles) {
            String fullName = platformData.getPlatformDepartmentIdFullName().get(depRole.getDepartmentId());
            // Dep roles whose department has no full name in the platform snapshot are left out of
            // the display list.
            if (StringUtils.isEmpty(fullName)) {
                continue;
            }
            // A dep role with a post is shown as its department's full name plus "-" and the post
            // name, for example "Sales-Manager"; a department-only role is shown by the full name
            // alone.
            fullName += (StringUtils.isNotEmpty(depRole.getPostId()) ? "-" + platformData.getPlatformIdPost().get(depRole.getPostId()).getName() : "");
            syncData.getResultData().addOtherSourceRole(RoleType.DEP, fullName);
        }
        // Deletion is not capped. All other-source departments and posts are removed, however many
        // were listed.
        controller.getDepartmentController().remove(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())));
        controller.getPostController().remove(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())));
    }

    /**
     * 删除那些不是有ETL同步或添加的自定义角色，当允许共存是需要
     *
     * @param controller controller
     * @throws Exception
     */
    protected void deleteDiffSourceCustomRole(PersonnelController controller) throws Exception {
        // Does nothing when the operation type is SyncOperationType.KEY. The role with id
        // "super-user-custom-role" is excluded from both the listing and the removal.
        if (syncData.getOperationType() == SyncOperationType.KEY) {
            return;
        }
        List<CustomRole> customRoles = controller.getCustomRoleController().find(QueryFactory.create().addRestriction(RestrictionFactory.neq("id", "super-user-custom-role")).addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())).count(SyncResultData.OTHER_SOURCE_DATA_MAX));
        for (CustomRole customRole : customRoles) {
            syncData.getResultData().addOtherSourceRole(RoleType.CUSTOM, customRole.getName());
        }
        controller.getCustomRoleController().remove(QueryFactory.create().addRestriction(RestrictionFactory.neq("id", "super-user-custom-role")).addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())));
    }

    /**
     * 统计当前用户数, 包括平台用户与同步过来的用户
     *
     * @param controller controller
     * @throws Exception
     */
    protected void count(PersonnelController controller) throws Exception {
        //统计的是原来用户数量 + 同步来的用户数
        int count = (int) controller.getUserController().getUserCount(QueryFactory.create()
                .addRestriction(
                        RestrictionFactory.and(
                                RestrictionFactory.notIn("userName", platformData.getAdmins()),
                                RestrictionFactory.or(
                                        RestrictionFactory.neq("lastOperationType", SyncOperationType.KEY),
                                        RestrictionFactory.eq("enable", true)
                                )
                        )
                )
        );
        // Counts non-admin users that are enabled or were not last changed by a sync. For example,
        // a user disabled by disableExtraUser (enable false, sync last operation) is not counted,
        // while a user disabled manually is counted.
        syncData.getResultData().setCurrentUserCount(count);
    }

    /**
     * 将Table中不存在平台上的自定义角色逻辑删除. 同时将角色与用户之间的权限移除.
     *
     * @param controller controller
     * @throws Exception
     */
    private void disableCustomRole(PersonnelController controller) throws Exception {
        // Only sync-created roles whose name is missing from the table are disabled. With a role
        // id column, a role whose id is still in the table survives. The last-operation type is
        // left unchanged.
        boolean enableRoleId = syncData.getDetail().getRoleIdIndex() > -1;

        for (Map.Entry<String, CustomRole> platformCustomrole : platformData.getPlatformCustomrole().entrySet()) {
            if (!syncData.getCustomRoleMap().containsKey(platformCustomrole.getKey())) {
                CustomRole customRole = platformCustomrole.getValue();
                //只对同步出来的role设置为停用状态,逻辑删除.
                if (customRole.getCreationType() == SyncOperationType.KEY) {
                    //不是primary在通过code来判断一个角色是否在ETL的数据集中存在
                    if (!enableRoleId || !syncData.getCustomRoleIdMap().containsKey(customRole.getId())) {
                        customRole.setEnable(false);
                        controller.getCustomRoleController().update(customRole);
                    }
                }
            }
        }
    }

    /**
     * 将原来由ETL同步过来的岗位给禁用
     */

    private void disablePost(PersonnelController controller) throws Exception {
        // Same rule as for custom roles: a sync-created post that is missing by key is disabled,
        // unless the post id column is configured and its id is still present.
        boolean enablePostId = syncData.getDetail().getPostIdIndex() > -1;

        for (Map.Entry<String, Post> platformPost : platformData.getPlatformPost().entrySet()) {
            if (!syncData.getPostMap().containsKey(platformPost.getKey())) {
                Post post = platformPost.getValue();
                if (post.getCreationType() == SyncOperationType.KEY) {
                    if (!enablePostId || !syncData.getPostIdMap().containsKey(post.getId())) {
                        post.setEnable(false);
                        controller.getPostController().update(post);
                    }
                }
            }
        }

    }


    /**
     * 将原来由ETL同步过来的部门给禁用
     */
    private void disableDepartment(PersonnelController controller) throws Exception {

        // Unlike the post and role versions, the id map is always checked, with no column-index
        // condition. A sync-created department survives if its id is still in the table.
        for (Map.Entry<String, Department> platformDepartment : platformData.getPlatformDepartment().entrySet()) {
            if (!syncData.getDepartmentMap().containsKey(platformDepartment.getKey())) {
                Department depart = platformDepartment.getValue();
                if (depart.getCreationType() == SyncOperationType.KEY) {

                    if (!syncData.getDepartmentIdMap().containsKey(depart.getId())) {
                        depart.setEnable(false);
                        controller.getDepartmentController().update(depart);
                    }
                }
            }
        }
    }


    /**
     * 若不保留共存数据, 在同步前, 将数据库中不通过根据同步来源, 将不属于本次同步来源的数据删除.
     * 数据包括user, depRole, customRole.
     *
     * @param controller controller
     * @throws Exception
     */
    private void clearWhenNotKeepOtherSource(PersonnelController controller) throws Exception {
        // When other-source data is kept, the deletion happens in tableDataSync instead, after the
        // sync has run.
        if (syncData.getDetail().isKeepOtherSourceSameData()) {
            //允许共存数据, 直接返回.
            return;
        }
        deleteDiffSourceUser(controller);
        // This variant builds its own lookups from direct queries rather than from the platform
        // snapshot's department maps.
        deleteDiffSourceDepRoleBeforeInit(controller);
        deleteDiffSourceCustomRole(controller);
    }

    /**
     * 因为syncdata和platformdata对像现在是只有在execute中才被初始化的.
     * 这里的方法 @{code deleteDiffSourceDepRole} 在execute方法外被执行, 会报NPE.
     * 具体逻辑和 @{code deleteDiffSourceDepRole} 是一样的.
     *
     * @see {@code deleteDiffSourceDepRole}
     */
    private void deleteDiffSourceDepRoleBeforeInit(PersonnelController controller) throws Exception {
        // The listing is capped at OTHER_SOURCE_DATA_MAX and excludes the root dep role; the
        // department and post queries are not capped.
        List<DepRole> depRoles = controller.getDepartmentController().findDepRole(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())).count(SyncResultData.OTHER_SOURCE_DATA_MAX).addRestriction(RestrictionFactory.neq("id", AbstractController.ROOT_DEP_ROLE_ID)));
        List<Department> departments = controller.getDepartmentController().find(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())));
        List<Post> posts = controller.getPostController().find(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())));
        Map<String, Department> departmentMap = CollectionUtil.convertToMap(departments, new CollectionUtil.SafeMapIteratee<Department, String>() {
            @Override
            public String convert(Department item) {
                return item.getId();
            }
        });
        Map<String, String> departmentIdFullName = new HashMap<String, String>();
        Map<String, Post> postMap = CollectionUtil.convertToMap(posts, new CollectionUtil.SafeMapIteratee<Post, String>() {
            @Override
            public String convert(Post item) {
                return item.getId();
            }
        });
        // departmentMap and postMap hold only other-source departments and posts, so full names
        // are resolved within that set.
        for (DepRole depRole : depRoles) {
            Department department = departmentMap.get(depRole.getDepartmentId());
            // A dep role whose department or post is not among those other-source ones is not listed.
            if (department == null || StringUtils.isNotEmpty(depRole.getPostId()) && !postMap.containsKey(depRole.getPostId())) {
                continue;
            }
            String fullName;
            // Caches each department's full name, so a department shared by several dep roles has
            // its path computed once.
            if (departmentIdFullName.containsKey(depRole.getDepartmentId())) {
                fullName = departmentIdFullName.get(depRole.getDepartmentId());
            } else {
                // The department is looked up among other-source departments only; a dep role
                // pointing to a department of the sync source was skipped above.
                fullName = platformData.getFullName(department.getName(), department.getParentId(), departmentMap);
                departmentIdFullName.put(department.getId(), fullName);
            }
            // postMap.get cannot miss here, because dep roles whose post id is absent from postMap
            // were skipped above.
            fullName += (StringUtils.isNotEmpty(depRole.getPostId()) ? "-" + postMap.get(depRole.getPostId()).getName() : "");
            syncData.getResultData().addOtherSourceRole(RoleType.DEP, fullName);
        }
        // Removal targets departments and posts directly, with no cap, mirroring
        // deleteDiffSourceDepRole.
        controller.getDepartmentController().remove(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())));
        controller.getPostController().remove(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", syncData.getOperationType())));
    }

    private void checkDirtyData(PersonnelController controller) throws Exception {
        // Runs in before(), so the dep role data is checked before any other-source deletion or
        // sync step.
        controller.checkDepRole();
    }

    /**
     * Keeps the first occurrence of each element, in order, using the elements' equals. For
     * example, [a, b, a] becomes [a, b]. Lists of size 0 or 1 are returned as they are, and each
     * contains check scans the result list.
     */
    private <K> List<K> removeDuplicate(List<K> values) {
        if (values.size() <= 1) {
            return values;
        }

        List<K> result = new LinkedList<K>();
        for (K value : values) {
            if (!result.contains(value)) {
                result.add(value);
            }
        }
        return result;
    }

    private void kickOutUsers() throws Exception {
        long begin = System.currentTimeMillis();
        //当全登录用户含有被同步修改密码普通用户和数据库中存在的用户时, 进行踢出操作
        Set<String> users = CollectionUtil.retainAll(kickedUserNames, SystemService.getInstance().getSystemOnlineUserNames());
        FineLoginController.getInstance().kickOutUsers(new ArrayList<String>(users), new LoginInfoNotAvailableException());
        FineLoggerFactory.getLogger().info("kick out users over {}ms", System.currentTimeMillis() - begin);
    }

    @Track
    private static ErrorMessage generateErrorMessage(String message, Throwable throwable) {
        return ErrorMessage.build(message, throwable);
    }
}
