/*
 * Turns the rows of a sync data model into users, departments, posts, department-post pairs and
 * custom roles, checked against the data already held in PlatformData. init reads each row once
 * and runs the user, department, post, department-post and custom role steps in that order; each
 * step reads what earlier steps stored on that row's RowData. When an id column is configured,
 * each entity's id is checked for being empty, for differing from the platform entity of the same
 * name, and for clashing with earlier rows. Entities that lose a check move from the accepted maps
 * to the failure maps and are reported in resultData. For tree-shaped models the department marks
 * are validated first, and tree errors and department id conflicts throw instead of being
 * collected.
 */
package com.fr.decision.sync;

import com.fr.data.impl.RecursionDataModel;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.sync.cache.CacheFactory;
import com.fr.decision.sync.result.BasicUserInfo;
import com.fr.decision.sync.result.FailedData;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.webservice.exception.sync.SyncDepIdAndMarkNotSameException;
import com.fr.decision.webservice.exception.sync.SyncIdConflictException;
import com.fr.decision.webservice.exception.sync.SyncIdConflictWithPlatformException;
import com.fr.decision.webservice.exception.sync.SyncIdEmptyException;
import com.fr.decision.webservice.exception.sync.SyncNameConflictException;
import com.fr.decision.webservice.exception.sync.tree.DepartmentHasCircleException;
import com.fr.decision.webservice.exception.sync.tree.DepartmentMarkConflictException;
import com.fr.decision.webservice.exception.sync.tree.DepartmentMarkEmptyException;
import com.fr.decision.webservice.exception.sync.tree.DepartmentNameConflictException;
import com.fr.decision.webservice.exception.sync.tree.DepartmentNoParentException;
import com.fr.decision.webservice.exception.sync.tree.DepartmentParentConflictException;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

/**
 * Holds every map built during init and the failures found. The model and the detail must both be
 * set before init runs, and the accepted maps are only complete after init returns.
 */
@EnableMetrics
public class SyncData {

    /**
     * Parent mark that, like an empty mark, means a department sits at the top of the tree and has
     * no parent id.
     */
    private static final String DEFAULT_PARENTID = "-1";

    /**
     * Stamped as both creation and last operation type on the entities built from rows. In
     * prepareCustomRole it is also compared against a platform role's creation type.
     */
    private OperationType operationType = SyncOperationType.KEY;
    private PlatformData platformData = null;
    /**
     * Set by setSyncModel and set again by prepareForTreeTableData during init. When true,
     * department names become full paths and department conflicts throw.
     */
    private boolean isTreeTableData = false;
    private DataModel dataModel = null;
    private SyncDetail detail = null;
    /**
     * Collects one entry per failed user or role, carrying the exception key and the ids or names
     * involved.
     */
    private SyncResultData resultData = new SyncResultData();
    /**
     * User name to User for accepted users. It stays null until determineCacheType runs in init.
     */
    private OneToOneCache<String, User> userMap = null;
    //部门和部门全路径一一对应
    private Map<String, Department> departmentMap = new HashMap<>();
    //记录部门全路径和id的关系
    private Map<String, String> departmentIdMap = new HashMap<>();
    /**
     * Post name to Post for accepted posts. postIdMap below is kept in step with it, keyed by id.
     */
    private Map<String, Post> postMap = new HashMap<>();
    private Map<String, Post> postIdMap = new HashMap<>();
    /**
     * Department-post pair to its role id. The role id is the platform's existing id for the same
     * pair, or a fresh UUID.
     */
    private Map<DepartAndPost, String> depRole = new HashMap<>();
    /**
     * Custom role name to role for accepted roles. customRoleIdMap holds the same roles keyed by
     * id.
     */
    private Map<String, CustomRole> customRoleMap = new HashMap<>();
    private Map<String, CustomRole> customRoleIdMap = new HashMap<>();
    //用户和部门岗位一对多
    private OneToManyCache<String, DepartAndPost> userDepartPostMap = null;
    /**
     * User name to the names of the custom roles found on that user's rows.
     */
    private OneToManyCache<String, String> userCustomMap = null;
    /**
     * Tree mark to resolved department id, filled from the id column first and then lazily by
     * getTreeDepartmentId.
     */
    private Map<String, String> markAndDepId = new HashMap<>();
    /**
     * Tree mark to department name. It is filled only by prepareForTreeTableData.
     */
    private Map<String, String> markDepartment = new HashMap<>();
    /**
     * Tree mark to parent mark. getFullParentName walks it upward to build path names.
     */
    private Map<String, String> markDepAndParentDep = new HashMap<>();
    /**
     * For accepted users that came with an id, user name to id and real name. userIdMap is the
     * reverse index, id to name.
     */
    private Map<String, BasicUserInfo> userNameMap = new HashMap<>();
    private Map<String, String> userIdMap = new HashMap<>();
    /**
     * Id to name details of rejected users. A later row that reuses one of these ids is rejected
     * too.
     */
    private Map<String, BasicUserInfo> failedUserIdMap = new HashMap<>();
    private Set<String> failedUserNames = new HashSet<>();
    /**
     * The failed* collections for departments, posts and custom roles follow the same pattern as
     * the user ones. The name sets mark rejected names, and the id maps hold id to name, so later
     * rows reusing either one are also rejected.
     */
    private Map<String, String> failedDepIdMap = new HashMap<>();
    private Set<String> failedDepNames = new HashSet<>();
    private Set<String> failedPostNames = new HashSet<>();
    private Map<String, String> failedPostIdMap = new HashMap<>();
    private Set<String> failedCustomRoles = new HashSet<>();
    private Map<String, String> failedCustomRoleIdMap = new HashMap<>();

    /**
     * Uses the default operation type SyncOperationType.KEY.
     */
    public SyncData(PlatformData platformData) {
        this.platformData = platformData;
    }

    public SyncData(PlatformData platformData, OperationType operationType) {
        this.platformData = platformData;
        this.operationType = operationType;
    }

    /**
     * Only switches tree mode on here. init recomputes the flag from the model anyway.
     */
    public void setSyncModel(DataModel dataModel) {
        this.dataModel = dataModel;
        if (dataModel instanceof RecursionDataModel) {
            this.isTreeTableData = true;
        }
    }

    /**
     * The detail supplies the column indexes. An index of -1 or lower means the column is absent,
     * and every prepare step tests for this.
     */
    public void setDetail(SyncDetail detail) {
        this.detail = detail;
    }

    public PlatformData getPlatformData() {
        return platformData;
    }

    /**
     * Steps are ordered by dependency. Posts need the row's department, pairs need both the
     * department and the post, and user links need prepareUser to have run first. Full paths are
     * computed only after all rows are read, because a parent may appear in a later row than its
     * children.
     */
    void init(PersonnelController controller) throws Exception {
        //1. 准备缓存
        determineCacheType(dataModel);
        // Tree validation needs both the department and the post column. Without them, the mark
        // maps stay empty.
        prepareForTreeTableData(dataModel, detail.getDpIndex() > -1, detail.getPostIndex() > -1,
                dataModel.getRowCount(), detail.getDpIndex(), detail.getDepIdIndex());
        //2.准备基本数据
        for (int i = 0; i < dataModel.getRowCount(); i++) {
            // RowData carries the row index read by getString and gathers the user, department,
            // post and custom role accepted for that row.
            RowData rowData = new RowData(i);
            prepareUser(rowData);
            prepareDepartment(rowData, controller);
            preparePost(rowData, controller);
            prepareDepRole(rowData);
            prepareCustomRole(rowData, controller);
        }
        refreshDepFullPath();
        // The model is released only after the last read of its cells.
        dataModel.release();
    }

    /**
     * Every cache is sized by the row count, since each row can carry at most one user.
     */
    private void determineCacheType(DataModel dataModel) throws TableDataException {
        int userCount = dataModel.getRowCount();
        userMap = CacheFactory.getUserCache(userCount);
        userCustomMap = CacheFactory.getSyncUserCustomRoleCache(userCount);
        userDepartPostMap = CacheFactory.getSyncUserDepRoleCache(userCount);
    }

    /**
     * Builds a User from the row. When an id column exists it runs the id checks, and a failing
     * row returns early with no user set on RowData, so the later steps link nothing to it.
     * Without an id column, users are accepted by name alone.
     */
    private void prepareUser(RowData rowData) throws Exception {
        int userIdIndex = detail.getUserIdIndex();
        int userNameIndex = detail.getUnIndex();
        int passIndex = detail.getPassIndex();
        int realNameIndex = detail.getNameIndex();
        int emailIndex = detail.getEmailIndex();
        int mobileIndex = detail.getMobileIndex();

        String userName = getString(rowData.getRow(), userNameIndex);
        // Rows without a user name, or naming a platform admin, contribute no user at all.
        if (StringUtils.isEmpty(userName) || platformData.getAdmins().contains(userName)) {
            return;
        }

        User user = new User().userName(userName).enable(true)
                .creationType(operationType)
                .lastOperationType(operationType);
        String realName = realNameIndex > -1 ? getString(rowData.getRow(), realNameIndex) : "";
        user.realName(realName);
        // The password is taken untrimmed, unlike the other fields, which go through getString.
        user.password(
                passIndex > -1 ? GeneralUtils.objectToString(dataModel.getValueAt(rowData.getRow(), passIndex)) : "");
        user.email(emailIndex > -1 ? getString(rowData.getRow(), emailIndex) : "");
        user.mobile(mobileIndex > -1 ? getString(rowData.getRow(), mobileIndex) : "");

        if (userIdIndex > -1) {
            String userId = GeneralUtils.objectToString(dataModel.getValueAt(rowData.getRow(), userIdIndex));
            String fullName = userName + "-" + user.getRealName();
            boolean errorUser = false;
            // Once a name has failed, every later row with that name fails too, and its id is
            // recorded so the id is blocked as well.
            if (failedUserNames.contains(userName)) {
                failedUserNames.add(userName);
                putFailedUserId(userId, userName, realName);
                errorUser = true;
            }
            if (StringUtils.isEmpty(userId)) {
                errorUser = true;
                resultData.addFailedUser(userName, realName, SyncIdEmptyException.EXCEPTION);
                failedUserNames.add(userName);
            }

            // The platform already knows this user name under another id. For example, the
            // platform has alice as id 1 and the row says id 2.
            User userFromPlatform = platformData.getPlatformUser().get(userName);
            if (userFromPlatform != null && !Objects.equals(userFromPlatform.getId(), userId)) {
                errorUser = true;
                resultData.addFailedUser(userName, realName, SyncIdConflictWithPlatformException.EXCEPTION, userFromPlatform.getId(), userId);
                failedUserNames.add(userName);
                putFailedUserId(userId, userName, realName);
            }
            // The same name arrived earlier with another id. For example, row 1 has alice with id
            // 1 and row 3 has alice with id 2: alice is withdrawn from the accepted maps, and ids
            // 1 and 2 both end up in failedUserIdMap.
            BasicUserInfo formerUser = userNameMap.get(userName);
            if (formerUser != null && !ComparatorUtils.equals(formerUser.getId(), userId)) {
                errorUser = true;
                resultData.addFailedUser(userName, realName, SyncIdConflictException.EXCEPTION, formerUser.getId(), userId);
                putFailedUserId(userId, userName, realName);
                removeUserFromCorrectList(userName);
            }

            // The id check runs in the other direction. An id already held by an accepted user
            // under another name fails both users. An id held only by a failed user rejects this
            // row, and reports a name conflict when the names differ.
            String formerName = userIdMap.get(userId);
            if (formerName == null) {
                formerUser = failedUserIdMap.get(userId);
                if (formerUser != null) {
                    formerName = formerUser.getUserName();
                    errorUser = true;
                    if (!ComparatorUtils.equals(formerName, userName)) {
                        String formerFullName = formerName + "-" + formerUser.getRealName();
                        resultData.addFailedUser(userName, realName, SyncNameConflictException.EXCEPTION,
                                formerFullName);
                        failedUserNames.add(userName);
                    }
                }
            } else if (!ComparatorUtils.equals(formerName, userName)) {
                errorUser = true;
                // Example: row 1 has bob with id 7 and row 2 has carol with id 7. Each gets a
                // conflict entry naming the other as name-realName, and bob is withdrawn.
                String formerFullName = formerName + "-" + userNameMap.get(formerName).getRealName();
                resultData.addFailedUser(formerName, userNameMap.get(formerName).getRealName(),
                        SyncNameConflictException.EXCEPTION, fullName);
                resultData.addFailedUser(userName, realName, SyncNameConflictException.EXCEPTION, formerFullName);
                failedUserNames.add(userName);
                removeUserFromCorrectList(formerName);
            }

            if (errorUser) {
                return;
            }
            user.setId(userId);
            // The first accepted row of a name is the one kept. Repeat rows with the same name and
            // id add nothing here.
            if (!userNameMap.containsKey(userName)) {
                userNameMap.put(userName, new BasicUserInfo().id(userId).realName(realName));
                userIdMap.put(userId, userName);
            }
        }

        // Later duplicate rows keep the first User in userMap, but this row still gets its own
        // User, so its post and role links are keyed by user name.
        if (!userMap.containsKey(user.getUserName())) {
            this.userMap.put(user.getUserName(), user);
        }
        rowData.setUser(user);
    }

    /**
     * Undoes a user's earlier acceptance. It drops the user, its department-post and custom role
     * links and both id indexes, then blocks its name and id.
     */
    private void removeUserFromCorrectList(String userName) {
        userMap.remove(userName);
        userDepartPostMap.remove(userName);
        userCustomMap.remove(userName);
        BasicUserInfo user = userNameMap.remove(userName);
        userIdMap.remove(user.getId());
        putFailedUserId(user.getId(), userName, user.getRealName());
        failedUserNames.add(userName);

    }

    /**
     * Works out the department id in one of three ways: from tree marks, from the id column, or by
     * name through earlier rows, then the platform, then a new UUID. It then runs the conflict
     * checks and stores the department under its full name.
     */
    private void prepareDepartment(RowData rowData, PersonnelController controller) throws Exception {
        int depNameIndex = detail.getDpIndex();
        int depIdIndex = detail.getDepIdIndex();
        if (depNameIndex <= -1) {
            return;
        }
        String depName = getString(rowData.getRow(), depNameIndex);
        if (StringUtils.isEmpty(depName)) {
            return;
        }
        String fullName = depName;
        Department department = new Department().creationType(operationType).lastOperationType(operationType)
                .enable(true)
                .name(depName);
        String depId;
        // 树表格数据
        if (isTreeTableData) {
            RecursionDataModel tree = (RecursionDataModel) dataModel;
            int markFieldIndex = tree.getMarkField();
            int parentFieldIndex = tree.getParentMarkField();
            String departMarkName = GeneralUtils.objectToString(tree.getValueAt(rowData.getRow(), markFieldIndex));
            String parentDepartMarkName =
                    parentFieldIndex < 0 ? tree.getParentValue(rowData.getRow()) : GeneralUtils.objectToString(tree.getValueAt(rowData.getRow(), parentFieldIndex));
            String fullParentName = getFullParentName(departMarkName);
            // The parent id is resolved without the row, because the id column of this row belongs
            // to the department itself, not its parent.
            String parentId = getTreeDepartmentId(parentDepartMarkName, fullParentName);
            department.setParentId(parentId);
            fullName = getDepFullName(fullParentName, depName);
            depId = getTreeDepartmentId(departMarkName, fullName, rowData.getRow());
        } else if (depIdIndex > -1) {
            depId = GeneralUtils.objectToString(dataModel.getValueAt(rowData.getRow(), depIdIndex));
        } else {
            if (departmentMap.containsKey(depName)) {
                depId = departmentMap.get(depName).getId();
            } else {
                Department platform = platformData.getPlatformDepartment().get(depName);
                if (platform == null) {
                    depId = UUIDUtil.generate();
                } else {
                    depId = platform.getId();
                }
            }
        }

        if (checkDepartmentHasError(fullName, depId)) {
            // A rejected department still goes on the row, disabled. preparePost still runs
            // because the department is non-null, but prepareDepRole skips the pair because it
            // checks isEnable.
            rowData.setDepartment(new Department().enable(false).name(depName));
            return;
        }

        department.setId(depId);
        // The first row for a full name defines the department. Later rows with the same name and
        // id reuse it.
        if (!departmentMap.containsKey(fullName)) {
            this.departmentMap.put(fullName, department);
            this.departmentIdMap.put(depId, fullName);
        }
        rowData.setDepartment(department);
    }

    /**
     * Returns true when the department must be rejected. The checks run only when an id column
     * exists. In tree mode every failure throws, which aborts init, and otherwise each failure is
     * recorded and the row is skipped.
     */
    private boolean checkDepartmentHasError(String depName, String depId) {
        if (detail.getDepIdIndex() <= -1) {
            return false;
        }
        boolean hasError = false;
        if (failedDepNames.contains(depName)) {
            putIfNotEmpty(failedDepIdMap, depId, depName);
            hasError = true;
        }
        if (StringUtils.isEmpty(depId)) {
            if (isTreeTableData) {
                throw SyncIdEmptyException.create(depName);
            }
            resultData.addFailedData(FailedData.create(RoleType.DEP, depName, SyncIdEmptyException.EXCEPTION));
            failedDepNames.add(depName);
            putIfNotEmpty(failedDepIdMap, depId, depName);
            hasError = true;
        }
        Department platformDepartment = platformData.getPlatformDepartment().get(depName);
        if (platformDepartment != null && !Objects.equals(platformDepartment.getId(), depId)) {
            if (isTreeTableData) {
                throw SyncIdConflictWithPlatformException.create(depName, platformDepartment.getId(), depId);
            }
            resultData.addFailedData(FailedData.create(RoleType.DEP, depName, SyncIdConflictWithPlatformException.EXCEPTION,
                    platformDepartment.getId(), depId));
            failedDepNames.add(depName);
            putIfNotEmpty(failedDepIdMap, depId, depName);
            hasError = true;
        }

        // The same full name was accepted earlier under another id. The earlier department is
        // withdrawn, along with its department-post pairs.
        Department formerDep = departmentMap.get(depName);
        if (formerDep != null && !Objects.equals(depId, formerDep.getId())) {
            if (isTreeTableData) {
                throw SyncIdConflictException.create(depName, depId, formerDep.getId());
            }
            resultData.addFailedData(FailedData.create(RoleType.DEP, depName,
                    SyncIdConflictException.EXCEPTION, depId, formerDep.getId()));
            putIfNotEmpty(failedDepIdMap, depId, depName);
            removeDepartmentFromCorrectList(depName);
            hasError = true;
        }
        // The id was accepted earlier for another name, which fails both names. An id seen only
        // among failed departments just rejects this row.
        String formerName = this.departmentIdMap.get(depId);
        if (formerName == null) {
            formerName = this.failedDepIdMap.get(depId);
            if (formerName != null) {
                hasError = true;
                if (!Objects.equals(formerName, depName)) {
                    resultData.addFailedData(FailedData.create(RoleType.DEP, depName,
                            SyncNameConflictException.EXCEPTION, formerName));
                    failedDepNames.add(depName);
                }
            }
        } else if (!Objects.equals(formerName, depName)) {
            if (isTreeTableData) {
                throw SyncNameConflictException.create(depName, formerName);
            }
            resultData.addFailedData(FailedData.create(RoleType.DEP, formerName,
                    SyncNameConflictException.EXCEPTION, depName));
            resultData.addFailedData(FailedData.create(RoleType.DEP, depName,
                    SyncNameConflictException.EXCEPTION, formerName));
            failedDepNames.add(depName);
            removeDepartmentFromCorrectList(formerName);
            hasError = true;
        }
        return hasError;
    }

    /**
     * Withdraws an accepted department and blocks its name and id. Any department-post pair built
     * on its id is dropped, so no role is created for it.
     */
    private void removeDepartmentFromCorrectList(String depName) {
        Department department = departmentMap.remove(depName);
        departmentIdMap.remove(department.getId());
        failedDepNames.add(depName);
        putIfNotEmpty(failedDepIdMap, department.getId(), depName);
        Iterator<Entry<DepartAndPost, String>> depRoleIterator = depRole.entrySet().iterator();
        while (depRoleIterator.hasNext()) {
            Entry<DepartAndPost, String> entry = depRoleIterator.next();
            if (Objects.equals(entry.getKey().getDepartmentId(), department.getId())) {
                depRoleIterator.remove();
            }
        }
    }

    /**
     * Creates or reuses the row's Post. The id checks run only when there is both a post id column
     * and a non-empty post name. A row with an empty name but a user present takes the name-based
     * branch under the empty name.
     */
    private void preparePost(RowData rowData, PersonnelController controller) throws Exception {
        if (detail.getPostIndex() <= -1) {
            //没有岗位，不处理岗位
            return;
        }

        String postName = getString(rowData.getRow(), detail.getPostIndex());
        if (StringUtils.isEmpty(postName) && rowData.getUser() == null) {
            //没有岗位名称且没有用户，不处理岗位
            return;
        }
        if (rowData.getDepartment() == null) {
            //没有部门,不处理岗位
            return;
        }

        Post post = new Post().enable(true).lastOperationType(operationType).creationType(operationType)
                .name(postName);

        String postId;
        // The checks mirror the user checks: a failed name, an empty id, a platform id mismatch,
        // the same name under another id, and the same id under another name. Any hit leaves the
        // row with no post.
        if (detail.getPostIdIndex() > -1 && StringUtils.isNotEmpty(postName)) {
            boolean hasError = false;
            postId = GeneralUtils.objectToString(dataModel.getValueAt(rowData.getRow(), detail.getPostIdIndex()));
            if (failedPostNames.contains(postName)) {
                putIfNotEmpty(failedPostIdMap, postId, postName);
                hasError = true;
            }
            if (StringUtils.isEmpty(postId)) {
                resultData.addFailedData(FailedData.create(RoleType.DEP, postName, SyncIdEmptyException.EXCEPTION));
                failedPostNames.add(postName);
                hasError = true;
            }
            Post platformPost = platformData.getPlatformPost().get(postName);
            if (platformPost != null && !Objects.equals(platformPost.getId(), postId)) {
                resultData.addFailedData(FailedData.create(RoleType.DEP, postName, SyncIdConflictWithPlatformException.EXCEPTION,
                        platformPost.getId(), postId));
                failedPostNames.add(postName);
                putIfNotEmpty(failedPostIdMap, postId, postName);
                hasError = true;
            }

            Post existedPost = postMap.get(postName);
            if (existedPost != null && !Objects.equals(existedPost.getId(), postId)) {
                resultData.addFailedData(FailedData.create(RoleType.DEP, postName, SyncIdConflictException.EXCEPTION,
                        existedPost.getId(), postId));
                putIfNotEmpty(failedPostIdMap, postId, postName);
                removePostFromCorrectList(postName);
                hasError = true;
            }
            existedPost = postIdMap.get(postId);
            if (existedPost == null) {
                String existedPostName = failedPostIdMap.get(postId);
                if (existedPostName != null) {
                    hasError = true;
                    if (!Objects.equals(existedPostName, post.getName())) {
                        resultData.addFailedData(FailedData.create(RoleType.DEP, postName,
                                SyncNameConflictException.EXCEPTION, existedPostName));
                        failedPostNames.add(postName);
                    }
                }
            } else if (!Objects.equals(existedPost.getName(), postName)) {
                resultData.addFailedData(FailedData.create(RoleType.DEP, existedPost.getName(),
                        SyncNameConflictException.EXCEPTION, postName));
                resultData.addFailedData(FailedData.create(RoleType.DEP, postName,
                        SyncNameConflictException.EXCEPTION, existedPost.getName()));
                removePostFromCorrectList(existedPost.getName());
                failedPostNames.add(postName);
                hasError = true;
            }
            if (hasError) {
                return;
            }
        } else {
            // With no usable id, posts of the same name share one id, an existing platform post
            // keeps its id, and new names get a UUID.
            if (postMap.containsKey(postName)) {
                postId = postMap.get(postName).getId();
            } else {
                Post platform = platformData.getPlatformPost().get(postName);
                if (platform == null) {
                    postId = UUIDUtil.generate();
                } else {
                    postId = platform.getId();
                }
            }
        }

        post.setId(postId);
        //岗位名称 -> Post
        if (!postMap.containsKey(postName)) {
            this.postMap.put(postName, post);
            this.postIdMap.put(post.getId(), post);
        }
        rowData.setPost(post);

    }

    /**
     * Withdraws an accepted post, blocks its name and id, and drops the department-post pairs that
     * used its id.
     */
    private void removePostFromCorrectList(String postName) {
        Post post = postMap.remove(postName);
        postIdMap.remove(post.getId());
        failedPostNames.add(postName);
        putIfNotEmpty(failedPostIdMap, post.getId(), postName);
        Iterator<Entry<DepartAndPost, String>> depRoleIterator = depRole.entrySet().iterator();
        while (depRoleIterator.hasNext()) {
            Entry<DepartAndPost, String> entry = depRoleIterator.next();
            if (Objects.equals(entry.getKey().getPostId(), post.getId())) {
                depRoleIterator.remove();
            }
        }
    }

    /**
     * Builds the pair from the row's enabled department and its post. The pair reuses the
     * platform's role id when the platform already has it, and links the pair to the row's user
     * when there is one.
     */
    private void prepareDepRole(RowData rowData) throws Exception {
        if (rowData.getDepartment() == null || !rowData.getDepartment().isEnable() || rowData.getPost() == null) {
            return;
        }
        DepartAndPost departAndPost = new DepartAndPost(rowData.getDepartment().getId(), rowData.getPost().getId(),
                operationType);
        if (!platformData.getPlatformDepRole().containsKey(departAndPost)) {
            depRole.put(departAndPost, UUIDUtil.generate());
        } else {
            depRole.put(departAndPost, platformData.getPlatformDepRole().get(departAndPost));
        }
        if (rowData.getUser() != null) {
            userDepartPostMap.put(rowData.getUser().getUserName(), departAndPost);
        }
    }

    /**
     * Creates or reuses the row's custom role with the same id rules as posts. Unlike the other
     * steps, it can delete a platform role immediately through the controller.
     */
    private void prepareCustomRole(RowData rowData, PersonnelController controller) throws Exception {
        if (detail.getRoleIndex() <= -1) {
            return;
        }
        String customRoleName = getString(rowData.getRow(), detail.getRoleIndex());
        if (StringUtils.isEmpty(customRoleName)) {
            return;
        }
        CustomRole customRole = new CustomRole().name(customRoleName)
                .creationType(operationType)
                .lastOperationType(operationType)
                .enable(true);
        CustomRole platform = platformData.getPlatformCustomrole().get(customRoleName);
        // A platform role of the same name but created by another operation type is deleted when
        // other-source data is not kept. It is also removed from both platformData maps, so the
        // checks below treat the name as new instead of as a platform id conflict.
        if (platform != null && platform.getCreationType() != operationType && !detail.isKeepOtherSourceSameData()) {
            // 本地删除互相覆盖  删除为下个判断做准备
            controller.getCustomRoleController().remove(platform.getId());
            platformData.getPlatformCustomrole().remove(customRoleName);
            platformData.getPlatformIdCustomrole().remove(platform.getId());
        }
        String customRoleId;
        if (detail.getRoleIdIndex() > -1) {
            boolean hasError = false;
            customRoleId = GeneralUtils.objectToString(dataModel.getValueAt(rowData.getRow(), detail.getRoleIdIndex()));
            // A role name that already failed only records this id as failed here. Whether the row
            // is rejected depends on the checks that follow.
            if (failedCustomRoles.contains(customRoleName)) {
                putIfNotEmpty(failedCustomRoleIdMap, customRoleId, customRoleName);
            }
            if (StringUtils.isEmpty(customRoleId)) {
                resultData.addFailedData(FailedData.create(RoleType.CUSTOM, customRoleName, SyncIdEmptyException.EXCEPTION));
                failedCustomRoles.add(customRoleName);
                hasError = true;
            }
            CustomRole platformRole = platformData.getPlatformCustomrole().get(customRoleName);
            if (platformRole != null && !Objects.equals(platformRole.getId(), customRoleId)) {
                resultData.addFailedData(FailedData.create(RoleType.CUSTOM, customRoleName, SyncIdConflictWithPlatformException.EXCEPTION,
                        platformRole.getId(), customRoleId));
                failedCustomRoles.add(customRoleName);
                putIfNotEmpty(failedCustomRoleIdMap, customRoleId, customRoleName);
                hasError = true;
            }

            CustomRole formerRole = customRoleMap.get(customRoleName);
            if (formerRole != null && !Objects.equals(customRoleId, formerRole.getId())) {
                resultData.addFailedData(FailedData.create(RoleType.CUSTOM, customRoleName, SyncIdConflictException.EXCEPTION,
                        formerRole.getId(), customRoleId));
                putIfNotEmpty(failedCustomRoleIdMap, customRoleId, customRoleName);
                removeCustomRoleFromCorrectList(customRoleName);
                hasError = true;
            }
            // Id reuse check: an id held by an accepted role under another name fails both roles,
            // and an id known only from failures rejects this row.
            formerRole = customRoleIdMap.get(customRoleId);
            if (formerRole == null) {
                String formerCustomRoleName = this.failedCustomRoleIdMap.get(customRoleId);
                if (formerCustomRoleName != null) {
                    hasError = true;
                    if (!Objects.equals(formerCustomRoleName, customRoleName)) {
                        resultData.addFailedData(FailedData.create(RoleType.CUSTOM, customRoleName,
                                SyncNameConflictException.EXCEPTION, formerCustomRoleName));
                        failedCustomRoles.add(customRoleName);
                    }
                }
            } else if (!Objects.equals(customRoleName, formerRole.getName())) {
                resultData.addFailedData(FailedData.create(RoleType.CUSTOM, formerRole.getName(),
                        SyncNameConflictException.EXCEPTION, customRoleName));
                resultData.addFailedData(FailedData.create(RoleType.CUSTOM, customRoleName, SyncNameConflictException.EXCEPTION, formerRole.getName()));
                failedCustomRoles.add(customRoleName);
                removeCustomRoleFromCorrectList(formerRole.getName());
                hasError = true;
            }
            if (hasError) {
                return;
            }
        } else if (customRoleMap.containsKey(customRoleName)) {
            customRoleId = customRoleMap.get(customRoleName).getId();
        } else {
            platform = platformData.getPlatformCustomrole().get(customRoleName);
            if (platform == null) {
                customRoleId = UUIDUtil.generate();
            } else {
                customRoleId = platform.getId();
            }
        }
        customRole.setId(customRoleId);
        rowData.setCustomRole(customRole);
        // The first row's role object is the one stored. Later rows with the same name still link
        // their user below.
        if (!customRoleMap.containsKey(customRoleName)) {
            customRoleMap.put(customRole.getName(), customRole);
            customRoleIdMap.put(customRole.getId(), customRole);
        }

        if (rowData.getUser() != null) {
            userCustomMap.put(rowData.getUser().getUserName(), customRoleName);
        }
    }

    /**
     * Withdraws an accepted custom role and blocks its name and id. The user links already made in
     * userCustomMap are left as they are.
     */
    private void removeCustomRoleFromCorrectList(String customRoleName) {
        CustomRole customRole = customRoleMap.remove(customRoleName);
        customRoleIdMap.remove(customRole.getId());
        failedCustomRoles.add(customRoleName);
        putIfNotEmpty(failedCustomRoleIdMap, customRole.getId(), customRoleName);
    }

    /**
     * Validates a tree model before any row is prepared. It records each mark's name, parent mark
     * and id-column value, then requires parents to exist and the tree to be acyclic. Every
     * violation throws with a localized message that names the department.
     */
    private void prepareForTreeTableData(DataModel dm, boolean hasDpIndex, boolean hasPostIndex, int len,
                                         int dpIndex, int depIdIndex) throws Exception {
        boolean isTreeTableData = dm instanceof RecursionDataModel;
        boolean hasDpAndPost = hasDpIndex && hasPostIndex;
        this.isTreeTableData = isTreeTableData;

        if (!isTreeTableData || !hasDpAndPost) {
            return;
        }
        RecursionDataModel tree = (RecursionDataModel) dm;
        int markFieldIndex = tree.getMarkField();
        int parentFieldIndex = tree.getParentMarkField();
        for (int i = 0; i < len; i++) {
            String depId = null;
            if (depIdIndex > -1) {
                depId = GeneralUtils.objectToString(dm.getValueAt(i, depIdIndex));
            }
            String departmentMarkName = GeneralUtils.objectToString(dm.getValueAt(i, markFieldIndex));
            String parentDepartmentMarkName = parentFieldIndex < 0 ? tree.getParentValue(i) : GeneralUtils.objectToString(tree.getValueAt(i, parentFieldIndex));
            String departmentName = getString(i, dpIndex);

            // A row with neither a mark nor a department name is skipped. A name without a mark is
            // an error.
            if (StringUtils.isEmpty(departmentMarkName)) {
                if (StringUtils.isNotEmpty(departmentName)) {
                    throw new DepartmentMarkEmptyException(generateTreeExceptionMsg("Dec-Sync_Department_Tree_Mark_Empty", departmentName));
                }
            } else {
                String name = markDepartment.get(departmentMarkName);
                if (name == null) {
                    // The first row of a mark fixes its id-column value, which may be empty.
                    // getTreeDepartmentId's two-argument form returns this value for the mark.
                    if (depIdIndex > -1) {
                        markAndDepId.put(departmentMarkName, depId);
                    }
                    markDepartment.put(departmentMarkName, departmentName);
                } else {
                    // A mark must carry one name across all its rows. For example, mark 10 as
                    // "Sales" on one row and "Sale" on another throws a name conflict.
                    if (!ComparatorUtils.equals(name, departmentName)) {
                        throw new DepartmentNameConflictException(generateTreeExceptionMsg("Dec-Sync_Department_Tree_Name_Conflict",
                                departmentName, name));
                    }
                }

                String parentMarkName = markDepAndParentDep.get(departmentMarkName);

                if (parentMarkName == null) {
                    markDepAndParentDep.put(departmentMarkName, parentDepartmentMarkName);
                } else {
                    // A mark must also have a single parent across all its rows.
                    if (!ComparatorUtils.equals(parentMarkName, parentDepartmentMarkName)) {
                        throw new DepartmentParentConflictException(generateTreeExceptionMsg("Dec-Sync_Department_Tree_Parent_Conflict",
                                departmentName));
                    }
                }

            }

        }
        //判断父亲节点是否合法
        checkParentMark();
        //判断是否有环
        checkDepartmentTreeHasCircle();
    }

    /**
     * getFullParentName throws when a parent chain revisits a mark, so walking every mark once
     * detects any cycle.
     */
    private void checkDepartmentTreeHasCircle() throws Exception {
        for (Map.Entry<String, String> mark : markDepartment.entrySet()) {
            getFullParentName(mark.getKey());
        }
    }

    /**
     * Every parent mark other than empty or DEFAULT_PARENTID must itself be a known mark.
     */
    private void checkParentMark() throws Exception {
        for (Entry<String, String> entry : markDepAndParentDep.entrySet()) {
            if (!ComparatorUtils.equals(entry.getValue(), "")
                    && !ComparatorUtils.equals(entry.getValue(), DEFAULT_PARENTID)) {
                if (!markDepartment.containsKey(entry.getValue())) {
                    throw new DepartmentNoParentException(generateTreeExceptionMsg("Dec-Sync_Department_Tree_No_Parent",
                            markDepartment.get(entry.getKey())));
                }
            }
        }

        // Keyed by the pair of name and parent mark. Two different marks that share both the
        // name and the parent would be indistinguishable by full path, so that case throws.
        Map<List<String>, String> markByNameAndParent = new HashMap<>();
        for (Entry<String, String> entry : markDepartment.entrySet()) {
            // 一组部门名称+父节点标志码，无法对应多个标志码(检测父节点标识的正确性)
            String parentMark = markDepAndParentDep.get(entry.getKey());
            if (parentMark != null) {
                // Arrays.asList gives a list with element-wise equals and hashCode, so the name
                // and parent pair works as a composite HashMap key.
                String formerMark = markByNameAndParent.get(Arrays.asList(entry.getValue(), parentMark));
                if (formerMark == null) {
                    markByNameAndParent.put(Arrays.asList(entry.getValue(), parentMark), entry.getKey());
                } else {
                    if (!ComparatorUtils.equals(formerMark, entry.getKey())) {
                        throw new DepartmentMarkConflictException(generateTreeExceptionMsg("Dec-Sync_Department_Tree_Mark_Conflict",
                                entry.getValue()));
                    }
                }
            }
        }
    }

    /**
     * Resolves a department's own id. A root or empty mark gives null. With an id column the cell
     * wins, but an all-digit mark must match any non-empty id: mark "105" with id "105" passes,
     * and mark "105" with id "200" throws. An empty cell is returned as is, for
     * checkDepartmentHasError to reject.
     */
    private String getTreeDepartmentId(String departmentMark, String depFullName, int row) throws Exception {
        if (StringUtils.isEmpty(departmentMark) || ComparatorUtils.equals(departmentMark, DEFAULT_PARENTID)) {
            return null;
        }
        if (detail.getDepIdIndex() > -1) {
            String id = GeneralUtils.objectToString(dataModel.getValueAt(row, detail.getDepIdIndex()));
            if (isAllDigit(departmentMark) && !Objects.equals(id, departmentMark) && StringUtils.isNotEmpty(id)) {
                throw SyncDepIdAndMarkNotSameException.create(depFullName);
            }
            return id;
        } else {
            return getTreeDepartmentId(departmentMark, depFullName);
        }
    }

    /**
     * Resolves an id from a mark alone, in this order: an id already cached for the mark, a
     * platform department with the same full name, the mark itself when it is all digits (mark
     * "42" gives id "42"), and otherwise a new UUID. Each result is cached, so every row with the
     * same mark gets the same id.
     */
    private String getTreeDepartmentId(String departmentMark, String depFullName) throws Exception {
        if (StringUtils.isEmpty(departmentMark) || ComparatorUtils.equals(departmentMark, DEFAULT_PARENTID)) {
            return null;
        }
        String id = markAndDepId.get(departmentMark);
        if (id != null) {
            return id;
        }

        Department platform = platformData.getPlatformDepartment().get(depFullName);
        if (platform != null) {
            markAndDepId.put(departmentMark, platform.getId());
            return platform.getId();
        }
        if (isAllDigit(departmentMark)) {
            markAndDepId.put(departmentMark, departmentMark);
            return departmentMark;
        }
        id = UUIDUtil.generate();
        markAndDepId.put(departmentMark, id);
        return id;
    }

    /**
     * Looks up the localized text for the given key, filled with the parameters.
     */
    private String generateTreeExceptionMsg(String detail, String... parameters) {
        return InterProviderFactory.getProvider().getLocText(detail, parameters);
    }

    /**
     * Example: parent "HQ-Sales" and name "East" give "HQ-Sales-East". An empty parent gives
     * "East".
     */
    private String getDepFullName(String fullParentName, String depName) {
        return StringUtils.isNotEmpty(fullParentName) ? fullParentName + "-" + depName : depName;
    }

    /**
     * Character.isDigit also accepts non-ASCII digits. An empty or null mark counts as not
     * numeric.
     */
    private boolean isAllDigit(String mark) {
        if (StringUtils.isEmpty(mark)) {
            return false;
        }
        int length = mark.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(mark.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the names of the mark's ancestors, root first and joined by "-". For C under B
     * "Sales" under A "HQ" it returns "HQ-Sales". The walk stops at a null or empty parent mark,
     * and ancestors with no recorded name are left out. The set of visited marks detects cycles:
     * with A and B each the other's parent, the walk from A reaches B a second time and throws,
     * listing the names it visited.
     */
    private String getFullParentName(String depMark) {
        String parentMark = markDepAndParentDep.get(depMark);
        if (parentMark == null || ComparatorUtils.equals("", parentMark) || ComparatorUtils.equals(DEFAULT_PARENTID, parentMark)) {
            return "";
        }
        Set<String> parentMarkSet = new HashSet<>();
        parentMarkSet.add(parentMark);
        StringBuilder parent = new StringBuilder();
        String parentName = markDepartment.get(parentMark);
        parent.append(parentName);
        parentMark = markDepAndParentDep.get(parentMark);
        while (parentMark != null && !ComparatorUtils.equals("", parentMark)) {
            parentName = markDepartment.get(parentMark);
            if (parentName != null) {
                parent.insert(0, "-").insert(0, parentName);
            }
            if (parentMarkSet.contains(parentMark)) {
                StringBuilder builder = new StringBuilder();
                for (String mark : parentMarkSet) {
                    builder.append(markDepartment.get(mark)).append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
                throw new DepartmentHasCircleException(generateTreeExceptionMsg("Dec-Sync_Department_Tree_Has_Circle",
                        builder.toString()));
            }
            parentMarkSet.add(parentMark);
            parentMark = markDepAndParentDep.get(parentMark);
        }
        return parent.toString();
    }

    /**
     * Needs every accepted department to be in the maps, which is why init calls it last. In tree
     * mode it fills each child department's fullPath once. It then gives every department-post
     * pair the path of its department, including that department's own id.
     */
    private void refreshDepFullPath() {
        if (isTreeTableData) {
            for (Entry<String, Department> entry : departmentMap.entrySet()) {
                Department department = entry.getValue();
                if (StringUtils.isEmpty(department.getParentId()) || StringUtils.isNotEmpty(department.getFullPath())) {
                    continue;
                }
                refreshDepFullPath(department);
            }
        }

        for (Entry<DepartAndPost, String> entry : depRole.entrySet()) {
            DepartAndPost departAndPost = entry.getKey();
            departAndPost.setFullPath(getDepRoleFullPath(departAndPost));
        }
    }

    /**
     * Returns the chain of ids from the root down to and including this department, joined by
     * PATH_SEPARATOR, and stores the parent's chain as this department's fullPath. Example: HQ h,
     * Sales s under h, East e under s gives Sales the fullPath "h" and East the fullPath "h" +
     * separator + "s". A parent that is not among the accepted departments makes this department a
     * root with no fullPath set.
     */
    private String refreshDepFullPath(Department department) {
        if (StringUtils.isNotEmpty(department.getFullPath())) {
            return department.getFullPath() + AbstractController.PATH_SEPARATOR + department.getId();
        }
        String parentFullName = departmentIdMap.get(department.getParentId());
        if (StringUtils.isEmpty(parentFullName)) {
            return department.getId();
        }
        Department parent = departmentMap.get(parentFullName);
        department.setFullPath(refreshDepFullPath(parent));
        return department.getFullPath() + AbstractController.PATH_SEPARATOR + department.getId();
    }

    /**
     * Finds the pair's department through id, then full name, then Department. The pair's path is
     * the department's fullPath extended by its own id, or just the id for a root.
     */
    private String getDepRoleFullPath(DepartAndPost departAndPost) {
        Department department = departmentMap.get(departmentIdMap.get(departAndPost.getDepartmentId()));
        return StringUtils.isNotEmpty(department.getFullPath()) ? department.getFullPath() + AbstractController.PATH_SEPARATOR + department.getId() : department.getId();
    }

    /**
     * Cell value as a string with surrounding whitespace trimmed. Names and marks are compared in
     * this form.
     */
    private String getString(int row, int index) throws Exception {
        return StringUtils.trim(GeneralUtils.objectToString(dataModel.getValueAt(row, index)));
    }

    /**
     * Keeps the first failure details recorded for an id and ignores empty ids, so a later row
     * cannot overwrite the name reported for the id.
     */
    private void putFailedUserId(String id, String userName, String realName) {
        if (StringUtils.isNotEmpty(id) && !failedUserIdMap.containsKey(id)) {
            failedUserIdMap.put(id, new BasicUserInfo().userName(userName).realName(realName));
        }
    }

    /**
     * Stores the value unless the key already maps to a non-empty value. The first non-empty name
     * recorded for an id is the one kept.
     */
    private void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!map.containsKey(key) || StringUtils.isEmpty(map.get(key))) {
            map.put(key, value);
        }
    }

    /**
     * The getters below return the live fields rather than copies, so changes made through them
     * affect this object.
     */
    boolean isTreeTableData() {
        return isTreeTableData;
    }

    /**
     * Null until init has sized the caches.
     */
    OneToOneCache<String, User> getUserMap() {
        return userMap;
    }

    Map<String, Department> getDepartmentMap() {
        return departmentMap;
    }

    Map<String, String> getDepartmentIdMap() {
        return departmentIdMap;
    }

    Map<String, Post> getPostMap() {
        return postMap;
    }

    Map<DepartAndPost, String> getDepRole() {
        return depRole;
    }

    Map<String, CustomRole> getCustomRoleMap() {
        return customRoleMap;
    }

    OneToManyCache<String, DepartAndPost> getUserDepartPostMap() {
        return userDepartPostMap;
    }

    OneToManyCache<String, String> getUserCustomMap() {
        return userCustomMap;
    }

    public SyncDetail getDetail() {
        return detail;
    }

    Map<String, Post> getPostIdMap() {
        return postIdMap;
    }

    Map<String, CustomRole> getCustomRoleIdMap() {
        return customRoleIdMap;
    }

    /**
     * Accumulates failures across all init steps. It is created with the object and never
     * replaced.
     */
    public SyncResultData getResultData() {
        return resultData;
    }

    public OperationType getOperationType() {
        return operationType;
    }
}
