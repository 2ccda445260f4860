/*
 * Manages platform user accounts: it creates, edits, enables, deletes and bulk-imports users,
 * changes phone or email behind a captcha, and pages users by department post, custom role and
 * product type. Nearly every operation goes through the user, role, department and post
 * controllers from AuthorityContext. ControllerFactory supplies a per-caller UserController that
 * narrows queries to the users that caller may manage. Super-user ids are cached in a shared
 * status service under one key and reloaded lazily by getAdminIdSet, and batch operations use that
 * set to skip admins. Changes that end sessions fire KickOutUserEvent, and most changes submit an
 * OperateMessage to the metric registry.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.base.EmailManager;
import com.fr.config.Configuration;
import com.fr.data.impl.RecursionDataModel;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.controller.AbstractController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.MobileUserKey;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.data.extra.user.type.PlatformUserKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.Passports;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.config.APILimitConfig;
import com.fr.decision.config.Encryption;
import com.fr.decision.config.EncryptionConfig;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.config.UserRemindConfig;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.privilege.encrpt.PasswordValidatorFactory;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.sync.PlatformData;
import com.fr.decision.sync.SyncData;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.TableDataImportAction;
import com.fr.decision.webservice.annotation.RoleCheckerType;
import com.fr.decision.webservice.bean.authentication.PassportBean;
import com.fr.decision.webservice.bean.user.AccountChangeBean;
import com.fr.decision.webservice.bean.user.PasswordChangeBean;
import com.fr.decision.webservice.bean.user.UserAdditionBean;
import com.fr.decision.webservice.bean.user.UserAvailableFilter;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.bean.user.UserClearSelectAllBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.bean.user.UserDetailInfoBean;
import com.fr.decision.webservice.bean.user.UserGlobalSetBean;
import com.fr.decision.webservice.bean.user.UserImportOperation;
import com.fr.decision.webservice.bean.user.UserPlatformBean;
import com.fr.decision.webservice.bean.user.UserSearchBean;
import com.fr.decision.webservice.bean.user.UserUpdateBean;
import com.fr.decision.webservice.exception.captcha.CaptchaErrorException;
import com.fr.decision.webservice.exception.captcha.CaptchaTimeoutException;
import com.fr.decision.webservice.exception.config.PhoneOrEmailNotExistException;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.login.OldPwdErrorException;
import com.fr.decision.webservice.exception.login.PasswordSameException;
import com.fr.decision.webservice.exception.login.UserPwdErrorException;
import com.fr.decision.webservice.exception.user.AddUserProductTypeException;
import com.fr.decision.webservice.exception.user.AuthenticChangeUserNotKickOutException;
import com.fr.decision.webservice.exception.user.EncryptChangeUserNotCleanupException;
import com.fr.decision.webservice.exception.user.TreeImportUserNotCleanupException;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.exception.user.UserNotExistException;
import com.fr.decision.webservice.impl.captcha.CaptchaSender;
import com.fr.decision.webservice.impl.user.UserPageQueryBasicParam;
import com.fr.decision.webservice.impl.user.UserProductTypeQueryParam;
import com.fr.decision.webservice.impl.user.UserQueryDepFilterParam;
import com.fr.decision.webservice.impl.user.type.UserProductType;
import com.fr.decision.webservice.impl.user.type.builder.UserProductTypeBuilder;
import com.fr.decision.webservice.utils.CharLimitType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.DecisionAPICallLimiterUtils;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.utils.NextDayTicketIssuer;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.utils.controller.UserController;
import com.fr.decision.webservice.utils.user.source.UserSource;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.decision.webservice.v10.login.lock.LoginLockService;
import com.fr.decision.webservice.v10.password.strategy.PasswordStrategyService;
import com.fr.decision.webservice.v10.sms.SMSService;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.decision.webservice.v10.user.event.AdminInitEvent;
import com.fr.event.EventDispatcher;
import com.fr.file.TableDataConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.security.JwtUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.store.Converter;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;
import com.fr.transaction.WorkerAdaptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

/**
 * A lazily created singleton. It keeps no per-request fields, so one instance serves every caller;
 * the admin-id cache lives in DecisionStatusService, not in this object.
 */
public class UserService {
    /**
     * Volatile so that a thread reading a non-null value in getInstance also sees the
     * constructor's writes, which double-checked locking relies on.
     */
    private static volatile UserService instance;

    /**
     * Key for the super-user id set in DecisionStatusService.superUserService().
     * initSuperUserCustomRoleIds writes it and getAdminIdSet reads it, so both must use the same
     * key.
     */
    private static final String SUPER_USER_ID_SET = "superUserIdSet";

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists; the inner
     * check under the class lock stops two threads that both saw null from each building an
     * instance.
     */
    public static UserService getInstance() {
        if (instance == null) {
            synchronized (UserService.class) {
                if (instance == null) {
                    instance = new UserService();
                }
            }
        }
        return instance;
    }


    /**
     * Rebuilds the admin-id cache from the members of the built-in "super-user-custom-role". If
     * the role has no members the method returns without writing, so whatever is already cached is
     * left as it is, and getAdminIdSet will call this again on each lookup while the cache stays
     * empty.
     */
    public void initSuperUserCustomRoleIds() throws Exception {
        DataList<User> admins = AuthorityContext.getInstance().getUserController()
                .findByCustomRole("super-user-custom-role", QueryFactory.create());
        if (admins == null || admins.isEmpty()) {
            return;
        }
        Set<String> adminIds = new HashSet<String>();
        // Only ids are cached, so a later rename of an admin leaves the cache valid. For example,
        // members with ids a and b give the set {a, b}.
        for (User user : admins.getList()) {
            adminIds.add(user.getId());
        }
        // The whole set replaces the previous value under the key. A user added to the role
        // elsewhere is therefore seen only after this method runs again, as addAdminUser does
        // right after creating an admin.
        DecisionStatusService.superUserService().put(SUPER_USER_ID_SET, adminIds);
    }

    /**
     * Any exception while loading the cache is caught and returns false, so a failed lookup treats
     * the user as a non-admin instead of failing the caller.
     */
    public boolean isAdmin(String userId) {
        try {
            Set<String> adminIds = getAdminIdSet();
            return adminIds != null && adminIds.contains(userId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 添加用户
     *
     * @param userBean 用户信息
     * @throws Exception 异常抛出
     */
    public void addUser(UserBean userBean) throws Exception {

        // The username is taken as sent; only the password is transported Base64-encoded and is
        // decoded on the next line before it is hashed.
        String username = userBean.getUsername();
        String password = WebServiceUtils.getBase64DecodeStr(userBean.getPassword());

        // The character check runs before the duplicate check, so a name with SQL or restricted
        // characters is rejected without a database lookup.
        checkLegalChar(username);
        checkDuplicatedUser(username);

        String[] roleIds = userBean.getRoleIds();

        // The validator comes from the manual user source because the record is created with
        // ManualOperationType. It receives both the username and the plain password to produce the
        // stored value.
        PasswordValidator passwordValidator = UserSourceFactory.getInstance()
                .getUserSource(ManualOperationType.KEY).getPasswordValidator();

        // Creation type and last operation type are both manual, and the account is enabled
        // immediately, so the user can log in once the record is saved.
        User record = new User()
                .userName(username)
                .realName(userBean.getRealName())
                .password(passwordValidator.encode(username, password))
                .email(userBean.getEmail())
                .mobile(userBean.getMobile())
                .creationType(ManualOperationType.KEY)
                .lastOperationType(ManualOperationType.KEY)
                .enable(true);
        // add fills in the record's generated id. The role and department links below need that
        // id, so they must come after this call.
        AuthorityContext.getInstance().getUserController().add(record);

        String userId = record.getId();

        // A null or empty roleIds array skips role assignment. Each role is linked one at a time,
        // and no per-role permission check is made here, unlike updateUserRoles.
        if (ArrayUtils.isNotEmpty(roleIds)) {
            for (String roleId : roleIds) {
                AuthorityContext.getInstance().getUserController().addUserToCustomRole(userId, roleId);
            }
        }

        // The combined department-post id is split by parseUniqueDepartmentPostId into its
        // department and post parts. A new user gets at most one department-post pair here.
        if (StringUtils.isNotEmpty(userBean.getDepartmentPostId())) {
            DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(userBean.getDepartmentPostId());

            AuthorityContext.getInstance().getUserController().addUserToDepartmentAndPost(userId, depRole.getDepartmentId(), depRole.getPostId());
        }

        // The operation log names the new user by display name; the module, type and action labels
        // are fixed keys.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User", record.getDisplayName(), "Dec-Log_Add"));
    }

    /**
     * Imports users from a named table data set into the manual user source. The steps are: build
     * the data model, compare the stored manual encryption with the requested one, and reject a
     * non-CLEAR import of tree data or under changed encryption. A CLEAR import then wipes manual
     * users, roles, departments and posts. The method then saves the new encryption, runs
     * TableDataImportAction, marks server init as failed if CLEAR changed the encryption, and
     * turns data-set sync off. It returns "redirect" and the import's "resultData".
     */
    public Map<String, Object> importUsers(final String currentUserName, final UserDataSetBean userDataSetBean, UserImportOperation userImportOperation) throws Exception {
        boolean needRedirect = false;
        // The bean's rate is cast to int and used as the data model timeout, so any fractional
        // part is dropped; 2.7 becomes 2.
        int rate = (int) userDataSetBean.getRate();
        String dsName = userDataSetBean.getDataSetName();


        // SyncData is tagged with ManualOperationType, so imported records belong to the manual
        // source. It also collects the per-row results returned under "resultData".
        PlatformData platformData = new PlatformData();
        SyncData syncData = new SyncData(platformData, ManualOperationType.KEY);

        // The data model is built before anything is deleted. If the data set cannot be loaded,
        // the exception propagates while existing users, roles and departments are still intact.
        DataModel dataModel = TableDataConfig.getInstance().getTableData(dsName).createDataModelWithTimeout(Calculator.createCalculator(), rate);
        Encryption oldEncryption = EncryptionConfig.getInstance().getEncryption(ManualOperationType.KEY);
        int oldEmbedEncryption = oldEncryption.getEncryption();
        // A RecursionDataModel holds tree-shaped table data. It can only be imported after a full
        // CLEAR, which the check below enforces.
        boolean isTreeTableData = dataModel instanceof RecursionDataModel;
        final int newEmbedEncryption = userDataSetBean.getEncryption();
        final String newEmbedCustomEncrypt = userDataSetBean.getCustomEncrypt();
        // The encryption counts as changed when either the encryption type number or the custom
        // encrypt string differs. For example, the same type with a different custom setting still
        // counts as a change.
        boolean encryptionChanged = !ComparatorUtils.equals(oldEmbedEncryption, newEmbedEncryption)
                || !ComparatorUtils.equals(oldEncryption.getCustomEncrypt(), userDataSetBean.getCustomEncrypt());
        // Modes that keep existing users cannot take tree data, and cannot take a new encryption
        // scheme because stored passwords were encoded under the old one. Both cases throw before
        // any data is touched.
        if (userImportOperation != UserImportOperation.CLEAR) {
            if (isTreeTableData) {
                throw new TreeImportUserNotCleanupException();
            }
            if (encryptionChanged) {
                throw new EncryptChangeUserNotCleanupException();
            }
        }

        if (userImportOperation == UserImportOperation.CLEAR) {
            if (encryptionChanged) {
                // Under a changed encryption every manual user is removed, admins included, since
                // their stored passwords were encoded with the old scheme. The front end is told
                // to redirect to login so the system can be initialised again.
                AuthorityContext.getInstance().getUserController().remove(
                        QueryFactory.create().addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY))
                );
                // 前端处理：更改加密方式需要重新初始化，重定向到登录页
                needRedirect = true;
                // Every other online user is kicked out. The importing user's own name is excluded
                // by kickOutOtherOnlineUsers.
                kickOutOtherOnlineUsers(currentUserName);
            } else {
                // With unchanged encryption, only non-admin manual users are removed. The first
                // admin's name is passed as the operator so deleteAllCommonUsers takes its admin
                // branch. This needs at least one admin, because get(0) on an empty list throws.
                deleteAllCommonUsers(getAdminUserNameList().get(0));
            }

            // Manual custom roles are cleared, but the super-user role is kept by id so that
            // surviving admins keep their privileges.
            AuthorityContext.getInstance().getCustomRoleController().remove(
                    QueryFactory.create()
                            .addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY))
                            .addRestriction(RestrictionFactory.neq("id", "super-user-custom-role"))
            );

            // Manual departments are removed so the import can recreate the department tree from
            // the data set.
            AuthorityContext.getInstance().getDepartmentController().remove(
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY))
            );

            // Manual posts are removed for the same reason, after departments, in the same CLEAR
            // pass.
            AuthorityContext.getInstance().getPostController().remove(
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY))
            );
        }

        // The new encryption is saved in one configuration transaction targeting both
        // UserDataSetConfig and EncryptionConfig. The old entry is removed before the new one is
        // set. This runs in every mode; outside CLEAR the values equal the stored ones, because a
        // change would already have thrown.
        Configurations.update(new Worker() {
            public void run() {
                Encryption embedEncrypt = new Encryption();
                embedEncrypt.setEncryption(newEmbedEncryption);
                embedEncrypt.setCustomEncrypt(newEmbedCustomEncrypt);
                EncryptionConfig.getInstance().removeEncryption(ManualOperationType.KEY);
                EncryptionConfig.getInstance().setEncryption(ManualOperationType.KEY, embedEncrypt);
            }

            public Class<? extends Configuration>[] targets() {
                return new Class[]{UserDataSetConfig.class, EncryptionConfig.class};
            }
        });

        // Each column index from the bean tells the import which data-set column supplies which
        // user field: username, real name, password, mobile, email, role, department and post.
        SyncDetail detail = new SyncDetail();
        detail.setUnIndex(userDataSetBean.getUsernameColumn());
        detail.setNameIndex(userDataSetBean.getRealNameColumn());
        detail.setPassIndex(userDataSetBean.getPasswordColumn());
        detail.setMobileIndex(userDataSetBean.getMobileColumn());
        detail.setEmailIndex(userDataSetBean.getEmailColumn());
        detail.setRoleIndex(userDataSetBean.getRoleColumn());
        detail.setDpIndex(userDataSetBean.getDepartmentColumn());
        detail.setPostIndex(userDataSetBean.getPostColumn());
        detail.setKeepOtherSourceSameData(userDataSetBean.isKeepOtherSourceSameData());

        syncData.setSyncModel(dataModel);
        syncData.setDetail(detail);
        // The validator is built from the newly requested encryption, so imported passwords are
        // encoded under the scheme just saved and match what login will use.
        PasswordValidator passwordValidator = PasswordValidatorFactory.getInstance().getPasswordValidator(
                newEmbedEncryption, newEmbedCustomEncrypt);
        TableDataImportAction importAction = new TableDataImportAction(syncData, passwordValidator);
        // doPersonnelWork runs the import. Its outcome accumulates in syncData and is returned
        // below as "resultData".
        AuthorityContext.getInstance().doPersonnelWork(importAction);

        // After a CLEAR under new encryption, server init status is set to "fail". addAdminUser
        // refuses only when the status is "success", so this reopens admin creation for the wiped
        // system.
        if (userImportOperation == UserImportOperation.CLEAR && encryptionChanged) {
            Configurations.update(new Worker() {
                public void run() {
                    SystemConfig.getInstance().setServerInitStatus("fail");
                }

                public Class<? extends Configuration>[] targets() {
                    return new Class[]{SystemConfig.class};
                }
            });
        }
        // Scheduled data-set sync is turned off, so the imported users are not overwritten by a
        // later sync run.
        Configurations.update(new WorkerAdaptor(UserDataSetConfig.class) {
            public void run() {
                UserDataSetConfig.getInstance().setTurnOn(false);
            }
        });
        // "redirect" is true only for a CLEAR that changed the encryption; the front end uses it
        // to send the user to the login page.
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("redirect", needRedirect);
        result.put("resultData", syncData.getResultData());
        return result;
    }

    /**
     * Returns only the manual source's encryption type and custom encrypt value. Every other field
     * of the returned bean keeps its default.
     */
    public UserDataSetBean getManualDataSetConfig() throws Exception {
        Encryption manualEncryption = EncryptionConfig.getInstance().getEncryption(ManualOperationType.KEY);
        UserDataSetBean userDataSetBean = new UserDataSetBean();
        userDataSetBean.setEncryption(manualEncryption.getEncryption());
        userDataSetBean.setCustomEncrypt(manualEncryption.getCustomEncrypt());
        return userDataSetBean;
    }

    /**
     * 编辑用户
     *
     * @param userBean 用户信息
     */
    public void editUser(UserBean userBean) throws Exception {
        // The stored record is loaded, edited in place and saved with update, so any field not set
        // below keeps its stored value.
        User newRecord = AuthorityContext.getInstance().getUserController().getById(userBean.getId());

        String username = userBean.getUsername();
        String oldUsername = newRecord.getUserName();
        // An empty decoded password means "keep the current password"; the password branch below
        // is skipped in that case.
        String password = WebServiceUtils.getBase64DecodeStr(userBean.getPassword());
        // The old encoded password is kept so that, after the update, the code can tell whether
        // the password really changed.
        String oldPassword = newRecord.getPassword();

        String realName = userBean.getRealName();
        String email = userBean.getEmail();
        String mobile = userBean.getMobile();

        // The character check runs on whatever name was sent, even when it equals the current
        // name.
        checkLegalChar(username);

        // The duplicate check runs only when the name actually changes; otherwise the user would
        // collide with their own record. An empty name leaves the stored name unchanged.
        if (StringUtils.isNotEmpty(username) && !ComparatorUtils.equals(oldUsername, username)) {
            checkDuplicatedUser(username);
            newRecord.setUserName(username);
        }

        // The validator comes from the user's own source, not always the manual one. It encodes
        // with the username from the bean, so a rename and a password change in one call use the
        // new name.
        if (StringUtils.isNotEmpty(password)) {
            PasswordValidator passwordValidator = UserSourceFactory.getInstance().getUserSource(newRecord)
                    .getPasswordValidator();
            password = passwordValidator.encode(username, password);

            newRecord.setPassword(password);
        }
        // An empty real name keeps the old one. Email and mobile are written unconditionally, so
        // sending them empty clears them.
        if (StringUtils.isNotEmpty(realName)) {
            newRecord.setRealName(realName);
        }
        newRecord.setEmail(email);
        newRecord.setMobile(mobile);
        // lastOperationType is set to manual as part of the same update, marking the record as
        // edited by hand.
        AuthorityContext.getInstance().getUserController().update(newRecord.lastOperationType(ManualOperationType.KEY));
        // Compares the old stored hash with the new hash. Only a real change records the change
        // time, unlocks a login lock and kicks sessions. Sessions are kicked under the old
        // username, since they were opened with that name.
        if (StringUtils.isNotEmpty(password) && !ComparatorUtils.equals(oldPassword, password)) {
            AuthorityContext.getInstance().getUserController()
                    .addPasswordChangeTime(newRecord.getId(), PasswordChangeTimeKey.KEY, new Date());
            LoginLockService.getInstance().unlockByUserId(newRecord.getId());
            EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                    new KickOutConfig(oldUsername, new UserPwdErrorException()));
        }
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User", newRecord.getDisplayName(), "Dec-Log_Update"));
    }

    /**
     * Enabling restores lastOperationType to the record's creation type. Disabling marks it manual
     * and kicks the user's sessions with UserNotAvailableException. In both cases the log is
     * written and, when disabling, the kick fired before update persists the record.
     */
    public void forbidUser(String userId, boolean isEnable) throws Exception {
        // enable returns the same record, so the chain both loads and flips the flag.
        User newRecord = AuthorityContext.getInstance().getUserController().getById(userId).enable(isEnable);
        if (isEnable) {
            newRecord.lastOperationType(newRecord.getCreationType());
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User", newRecord.getUserName(), "Dec-User_Enable"));
        } else {
            newRecord.lastOperationType(ManualOperationType.KEY);
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User", newRecord.getUserName(), "Dec-User_Disable"));
            EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(newRecord.getUserName(), new UserNotAvailableException()));
        }
        AuthorityContext.getInstance().getUserController().update(newRecord);
    }

    /**
     * 修改用户账户
     */
    public void editAccount(UserBean userBean) throws Exception {

        // getUserByUserId returns null for an empty id without querying, which the null check
        // turns into UserNotExistException.
        User oldUser = getUserByUserId(userBean.getId());
        if (oldUser == null) {
            throw new UserNotExistException();
        }
        String username = userBean.getUsername();
        String oldUsername = oldUser.getUserName();
        String realName = userBean.getRealName();

        checkLegalChar(username);

        // When the name differs, the duplicate check runs first. An empty new name passes it,
        // because getUserByUserName returns null for empty input, and is then not applied, so the
        // stored name stays.
        if (!ComparatorUtils.equals(username, oldUsername)) {
            checkDuplicatedUser(username);
            if (StringUtils.isNotEmpty(username)) {
                oldUser.setUserName(username);
            }
        }

        // The real name changes only when one is sent. Email, mobile and password are not touched
        // by this method.
        if (StringUtils.isNotEmpty(realName)) {
            oldUser.setRealName(realName);
        }

        AuthorityContext.getInstance().getUserController().update(oldUser.lastOperationType(ManualOperationType.KEY));
    }

    /**
     * 发送验证码
     */
    public Map<String, String> sendCaptcha(String username, String type, String receiver) throws Exception {

        // Two limits keyed by receiver, checked before anything is sent. The first enforces the
        // configured minimum interval in seconds between sends. The second caps the number of
        // sends per day, with NextDayTicketIssuer handling the daily reset. Keying by receiver
        // means switching usernames does not get around the limit for one phone or email.
        DecisionAPICallLimiterUtils.callFreqCheck(receiver + "#CaptchaSendFreq",
                TimeUnit.SECONDS, APILimitConfig.getInstance().getCallInterval());
        DecisionAPICallLimiterUtils.callMaxCheck(receiver + "#CaptchaSendMax",
                APILimitConfig.getInstance().getMaxCallCount(), TimeUnit.DAYS, 1L, new NextDayTicketIssuer());

        // The sender is chosen by the type string. If none exists, an error is logged and the
        // method still issues a token and stores the captcha.
        CaptchaSender captchaSender = CaptchaSender.createCaptchaSender(type);

        // 生成随机验证码
        String captcha = WebServiceUtils.generateCaptcha(6);
        if (captchaSender != null) {
            captchaSender.sendCaptcha(receiver, captcha);
        } else {
            FineLoggerFactory.getLogger().error("captchaSender is null, cannot send captcha.");
        }

        // generate post token here   写入缓存中
        String captchaSendToken = JwtUtils.createDefaultJWT(username, receiver, 10 * 60 * 1000L);

        // The captcha is stored under the JWT token for 10 * 60 * 1000 ms, which is 600000 ms or
        // ten minutes, the same lifetime given to the token. checkCaptcha later reads it back with
        // that token.
        final StateHubService captchaService = StateHubManager.applyForService("captcha");
        captchaService.put(captchaSendToken, captcha, new Converter<String>() {
            @Override
            public String[] createAlias(String username) {
                return new String[]{username};
            }
        }, 10 * 60 * 1000L);

        // Only the token goes back to the client. The captcha itself reaches the user through the
        // sender, and checkCaptcha compares against the stored copy.
        Map<String, String> map = new HashMap<String, String>();
        map.put("captchaSendToken", captchaSendToken);
        return map;
    }

    /**
     * The captcha is required only while SMS is available; otherwise the mobile number changes
     * without one. checkCaptcha ties the token to both this username and the new number, so a code
     * sent to a different number is refused.
     */
    public void editMobile(String username, AccountChangeBean accountChangeBean) throws Exception {

        String newMobile = accountChangeBean.getNewAttribute();
        String captcha = accountChangeBean.getCaptcha();
        String captchaToken = accountChangeBean.getCaptchaToken();

        if (SMSService.getInstance().isSMSAvailable()) {
            if (StringUtils.isEmpty(captcha) || StringUtils.isEmpty(captchaToken)) {
                throw new CaptchaErrorException();
            }
            checkCaptcha(username, newMobile, captchaToken, captcha);
        }

        // The user is looked up after the captcha check, so a bad captcha fails before any
        // database read.
        User newRecord = getUserByUserName(username);
        if (newRecord == null) {
            throw new UserNotExistException();
        }
        newRecord.setMobile(newMobile);
        AuthorityContext.getInstance().getUserController().update(newRecord.lastOperationType(ManualOperationType.KEY));
    }

    /**
     * Same flow as editMobile, gated on a valid email configuration. The token must have been
     * issued for this username and this exact new address.
     */
    public void editEmail(String username, AccountChangeBean accountChangeBean) throws Exception {

        String newEmail = accountChangeBean.getNewAttribute();
        String captcha = accountChangeBean.getCaptcha();
        String captchaToken = accountChangeBean.getCaptchaToken();

        if (EmailManager.getInstance().isEmailConfigValid()) {
            if (StringUtils.isEmpty(captcha) || StringUtils.isEmpty(captchaToken)) {
                throw new CaptchaErrorException();
            }
            checkCaptcha(username, newEmail, captchaToken, captcha);
        }

        // A missing user raises UserNotExistException only after a captcha check has succeeded,
        // when one is required.
        User newRecord = getUserByUserName(username);
        if (newRecord == null) {
            throw new UserNotExistException();
        }
        // Only the email and lastOperationType change; other fields keep their stored values.
        newRecord.setEmail(newEmail);
        AuthorityContext.getInstance().getUserController().update(newRecord.lastOperationType(ManualOperationType.KEY));
    }

    /**
     * 删除用户
     *
     * @param userUpdateBean 删除的用户信息
     * @throws Exception 异常抛出
     */
    public int deleteUsers(UserUpdateBean userUpdateBean) throws Exception {
        // A null array removes nothing and returns 0.
        String[] removeUserIds = userUpdateBean.getRemoveUserIds();

        int removeSuccessCount = 0;
        if (removeUserIds != null) {
            // Each id is fetched, kicked out, removed, counted and logged in turn. The returned
            // count is the number of ids handled. An exception stops the loop, and users already
            // removed stay removed.
            for (String userId : removeUserIds) {
                User user = AuthorityContext.getInstance().getUserController().getById(userId);
                // The kick-out fires before removal and uses the name read just above, while the
                // record still exists.
                EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(user.getUserName(), new UserNotExistException()));
                AuthorityContext.getInstance().getUserController().remove(userId);
                removeSuccessCount++;
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User", user.getDisplayName(), "Dec-Log_Delete"));
            }
        }
        return removeSuccessCount;
    }


    /**
     * Removes manual users other than admins that the named operator may manage, and kicks out
     * affected sessions. The condition excludes every admin by name and is then narrowed by the
     * operator's controller. An admin operator removes by that condition directly; anyone else
     * first loads the matching users so that only they are kicked out.
     */
    public void deleteAllCommonUsers(final String userName) throws Exception {
        String userId = getCurrentUserId(userName);
        List<String> adminNames = getAdminUserNameList();
        final Set<String> kickOutUserNames;
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY));
        // Each admin name adds a neq restriction; with admins a and b, the condition becomes
        // creationType = manual AND userName != a AND userName != b.
        for (String adminName : adminNames) {
            queryCondition.addRestriction(RestrictionFactory.neq("userName", adminName));
        }

        // The operator's controller narrows the condition to users that operator manages. Whether
        // that narrowing limits an admin is decided by the controller ControllerFactory returns.
        queryCondition = ControllerFactory.getInstance().getUserController(userId).createManagerUserQueryConditionWithNoRole(queryCondition, userId);

        Set<String> commonOnlineUserNames = SystemService.getInstance().getSystemOnlineUserNames();
        kickOutUserNames = new HashSet<String>();
        // In the admin branch, every online user except admins is kicked, including online users
        // whose records were not deleted.
        if (adminNames.contains(userName)) {
            AuthorityContext.getInstance().getUserController().remove(queryCondition);
            for (String name : adminNames) {
                commonOnlineUserNames.remove(name);
            }
            kickOutUserNames.addAll(commonOnlineUserNames);
        } else {
            // In the non-admin branch, the users are loaded first so that only online users who
            // are actually being deleted get kicked, and so their ids can be used for the removal.
            List<User> userDataList = AuthorityContext.getInstance().getUserController().find(queryCondition);
            for (User user : userDataList) {
                if (commonOnlineUserNames.contains(user.getUserName())) {
                    kickOutUserNames.add(user.getUserName());
                }
            }
            // Maps each loaded user to its id; removeIn then deletes exactly the loaded set.
            Set<String> ids = CollectionUtil.mapToSet(userDataList, new CollectionUtil.MapIteratee<User, String>() {
                @Override
                public String convert(User item) throws Exception {
                    return item.getId();
                }
            });
            AuthorityContext.getInstance().getUserController().removeIn("id", ids, QueryFactory.create());
        }

        // One event carries every name to kick, instead of one event per user.
        EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                new KickOutConfig(new ArrayList<String>(kickOutUserNames), new UserNotExistException()));
    }

    /**
     * 删除创建类型为手动导入的用户
     *
     * @throws Exception 异常抛出
     */
    public void deleteAllCommonUsers() throws Exception {
        // Admins are read directly from the super-user role here, not from the cached id set.
        DataList<User> adminUsers = AuthorityContext.getInstance().getUserController()
                .findByCustomRole("super-user-custom-role", QueryFactory.create());
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY));
        Set<String> commonOnlineUserNames = SystemService.getInstance().getSystemOnlineUserNames();
        // Each admin is excluded from deletion by id and removed from the kick list, so admins
        // keep both their records and their sessions.
        for (User user : adminUsers.getList()) {
            commonOnlineUserNames.remove(user.getUserName());
            queryCondition.addRestriction(RestrictionFactory.neq("id", user.getId()));
        }

        // Every other manual user is deleted, and every online non-admin is then kicked out,
        // whether or not they were manual users.
        AuthorityContext.getInstance().getUserController().remove(queryCondition);
        EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                new KickOutConfig(new ArrayList<String>(commonOnlineUserNames), new UserNotExistException()));
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户Id
     * @return 用户信息Bean
     * @throws Exception 异常抛出
     */
    public UserBean getUser(String userId) throws Exception {
        // A missing id raises UserNotExistException. The bean carries only id, real name, username
        // and enabled flag.
        User user = AuthorityContext.getInstance().getUserController().getById(userId);
        if (user == null) {
            throw new UserNotExistException();
        }
        return new UserBean(userId, user.getRealName(), user.getUserName(), user.isEnable());
    }

    /**
     * 获取用户账户信息
     */
    public UserBean getUserAccount(String username) throws Exception {
        // The user is found by name, and the bean is filled with contact fields and the ids of
        // every custom role the user holds.
        User user = getUserByUserName(username);
        UserBean userBean = new UserBean(user.getId(), user.getRealName(), username, user.isEnable());
        userBean.setEmail(user.getEmail());
        userBean.setMobile(user.getMobile());
        List<CustomRole> customRoles = AuthorityContext.getInstance().getCustomRoleController().findByUser(user.getId(), QueryFactory.create());
        List<String> roleIds = new ArrayList<String>();
        for (CustomRole customRole : customRoles) {
            roleIds.add(customRole.getId());
        }
        // The collected role ids are copied into an array; a user with no roles gets an empty
        // array.
        userBean.setRoleIds(roleIds.toArray(new String[0]));
        return userBean;
    }

    /**
     * Shares getUserDetailInfoByUser with the username variant and differs only in the lookup key.
     */
    public UserDetailInfoBean getUserDetailInfoByUserId(String userId) throws Exception {
        User user = AuthorityContext.getInstance().getUserController().getById(userId);
        return getUserDetailInfoByUser(user);
    }

    /**
     * 获取用户全部信息
     */
    public UserDetailInfoBean getUserDetailInfoByUsername(String username) throws Exception {
        // The same detail build as by id, but the user is found by username.
        User user = getUserByUserName(username);
        return getUserDetailInfoByUser(user);
    }

    /**
     * 分页获取用户信息
     *
     * @param username 当前用户名
     * @param page     页面
     * @param count    每页用户数量
     * @param keyword  关键词
     * @param sortBy   排序
     * @param asc      正序
     * @return 分页信息
     * @throws Exception 异常抛出
     */
    public Map<String, Object> getAllUsers(String username, int page, int count, String keyword, String sortBy, boolean asc) throws Exception {
        // The short form searches all fields with an empty searchBy and no availability filter.
        return getAllUsers(username, page, count, keyword, sortBy, asc, "", UserAvailableFilter.ALL);
    }

    /**
     * Pages users visible to the caller, with admins always excluded through notIn on the cached
     * admin ids. Each row is enriched with the user's department posts and custom roles.
     */
    public Map<String, Object> getAllUsers(String username, int page, int count, String keyword, String sortBy, boolean asc, String searchBy, UserAvailableFilter available) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();

        String currentUserId = getCurrentUserId(username);
        QueryCondition userCondition = QueryFactory.create().addRestriction(RestrictionFactory.notIn("id", getAdminIdSet()));
        // A sort column is accepted only when it is a User column. The second argument to addSort
        // is the negation of asc; any other sortBy falls back to sorting by userAlias.
        if (StringUtils.isNotEmpty(sortBy) && User.COLUMNS.contains(sortBy)) {
            userCondition.addSort(sortBy, !asc);
        } else {
            userCondition.addSort("userAlias");
        }
        // The filter adds a restriction only when it produces one.
        if (available.generateRestriction() != null) {
            userCondition.addRestriction(available.generateRestriction());
        }

        // searchBy is limited to "mobile" or "email"; any other value is blanked before it reaches
        // the page query.
        if (!"mobile".equals(searchBy) && !"email".equals(searchBy)) {
            searchBy = "";
        }
        // The caller's controller does the paging, so visibility follows that controller's rules.
        DataList<User> userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                .findPageUsers(currentUserId, new UserPageQueryBasicParam(page, count, keyword, searchBy), userCondition);
        List<UserAdditionBean> userAdditionBeanList = new ArrayList<UserAdditionBean>();
        // Each row costs two more queries, one for department posts and one for custom roles; a
        // page of 20 users means 40 extra lookups.
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                UserAdditionBean userAdditionBean = new UserAdditionBean(user.getEmail(), user.isEnable(), user.getMobile(), user.getRealName(), user.getUserName(), user.getId());

                List<DepRole> depRoles = AuthorityContext.getInstance().getDepartmentController().findDepRoleByUser(user.getId());
                userAdditionBean.setDepPostNames(depRoles.toArray(new DepRole[0]));

                List<CustomRole> roles = AuthorityContext.getInstance().getCustomRoleController().findByUser(user.getId(), QueryFactory.create());
                userAdditionBean.setRoleIdNames(roles.toArray(new CustomRole[0]));

                userAdditionBeanList.add(userAdditionBean);
            }
        }

        result.put("items", userAdditionBeanList);
        // "total" is the query's total count across all pages, not the size of this page's items.
        result.put("total", userDataList.getTotalCount());
        result.put("page", page);
        return result;
    }

    /**
     * Resolves the caller's id and controller, then uses the overload that accepts them directly.
     */
    public Map<String, Object> getAllUsers(String username, UserSearchBean userSearchBean, boolean onlyEmail) throws Exception {
        String currentUserId = getCurrentUserId(username);
        UserController userController = ControllerFactory.getInstance().getUserController(currentUserId);
        return getAllUsers(currentUserId, userController, userSearchBean, onlyEmail);
    }

    /**
     * Pages users for a caller whose id and controller are already known. A department-post filter
     * selects findPageUsersByDepRoles; otherwise findPageUsersPerfectMatch is used with the built
     * restriction. The map always has "page", "hasNext" and "items", and has "total" only when
     * needTotal is set.
     */
    public Map<String, Object> getAllUsers(String currentUserId, UserController userController, UserSearchBean userSearchBean, boolean onlyEmail) throws Exception {
        int page = userSearchBean.getPage();
        int count = userSearchBean.getCount();
        String keyword = userSearchBean.getKeyword();
        boolean needTotal = userSearchBean.isNeedTotal();

        Map<String, Object> result = new HashMap<String, Object>();
        // An empty and() is the starting restriction. onlyEmail replaces it with "email is not
        // null and not empty".
        Restriction restriction = RestrictionFactory.and();
        if (onlyEmail) {
            restriction = RestrictionFactory.and(RestrictionFactory.neq("email", null), RestrictionFactory.neq("email", ""));
        }
        UserAvailableFilter userAvailableFilter = userSearchBean.getUserAvailableFilter();
        // A null or ALL filter leaves the restriction as it is; any other filter is combined with
        // AND.
        if (userAvailableFilter != null && !ComparatorUtils.equals(UserAvailableFilter.ALL, userAvailableFilter)) {
            restriction = RestrictionFactory.and(restriction, userAvailableFilter.generateRestriction());
        }
        // The special id "decision-no-dep-roles" in the set asks the query to include users with
        // no department post.
        Set<String> depRoles = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean containsNoDepRoleUser = depRoles.contains("decision-no-dep-roles");

        List<User> userList;
        long total;
        if (!depRoles.isEmpty()) {
            DataList<User> userDataList = userController.findPageUsersByDepRoles(currentUserId, new UserPageQueryBasicParam(page, count, keyword), new UserQueryDepFilterParam(depRoles, containsNoDepRoleUser));
            userList = userDataList.getList();
            total = userDataList.getTotalCount();
            if (needTotal) {
                result.put("total", total);
            }
        } else {
            DataList<User> userDataList = userController.findPageUsersPerfectMatch(currentUserId, new UserPageQueryBasicParam(page, count, keyword), restriction);
            userList = userDataList.getList();
            total = userDataList.getTotalCount();
            if (needTotal) {
                result.put("total", total);
            }
        }
        result.put("page", page);
        // hasNext compares the total with page * count. With total 45 and count 20, page 2 gives
        // 45 > 40, so true, and page 3 gives 45 > 60, so false.
        result.put("hasNext", total > page * count);

        List<UserBean> userBeanList = new ArrayList<UserBean>();

        // A null list is logged and yields empty items instead of failing.
        if (userList != null) {
            for (User user : userList) {
                // This six-argument constructor takes email first; the mobile number is set on the
                // bean again just below.
                UserBean userBean = new UserBean(user.getEmail(), user.isEnable(), user.getMobile(), user.getRealName(), user.getUserName(), user.getId());
                userBean.setMobile(user.getMobile());
                userBeanList.add(userBean);
            }
        } else {
            FineLoggerFactory.getLogger().error("user list is null.");
        }
        result.put("items", userBeanList);

        return result;
    }

    /**
     * Counts users of the available source, optionally matching the keyword by like on username or
     * real name, and narrowed to users the given user manages. The count runs on the global user
     * controller with that narrowed condition.
     */
    public long getUserCount(String userId, String keyword) throws Exception {
        QueryCondition condition = UserSourceFactory.getInstance().getAvailableUserSource()
                .createSourceCondition(QueryFactory.create());
        if (StringUtils.isNotEmpty(keyword)) {
            condition = condition.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.like("userName", keyword),
                    RestrictionFactory.like("realName", keyword)));
        }
        condition = ControllerFactory.getInstance().getUserController(userId).createManagerUserQueryConditionWithNoRole(condition, userId);
        return AuthorityContext.getInstance().getUserController().getUserCount(condition);
    }

    /**
     * Pages users for one department post. isContain is passed negated as the last argument of the
     * controller call. The map holds "page", "total" and "items".
     */
    public Map<String, Object> getDepartmentPostUsers(String username, String departmentId, String postId, UserSearchBean userSearchBean) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        String currentUserId = getCurrentUserId(username);
        int page = userSearchBean.getPage();
        int count = userSearchBean.getCount();
        String keyword = userSearchBean.getKeyword();
        boolean isContain = userSearchBean.isContain();

        DataList<User> userDataList = ControllerFactory.getInstance().getUserController(currentUserId).findPageUsersByDepartmentPost(currentUserId, departmentId, postId, new UserPageQueryBasicParam(page, count, keyword), !isContain);
        result.put("page", page);
        result.put("total", userDataList.getTotalCount());
        List<UserBean> userBeanList = new ArrayList<UserBean>();
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                userBeanList.add(new UserBean(user.getId(), user.getRealName(), user.getUserName(), user.isEnable()));
            }
        }

        result.put("items", userBeanList);
        return result;
    }

    /**
     * Adds and removes department-post links by user id. Each change is logged before it is
     * applied, using the post name and the user's display name.
     */
    public void updateDepartmentPostUsers(String departmentId, String postId, UserUpdateBean userUpdateBean) throws Exception {
        String[] addIds = userUpdateBean.getAddUserIds();
        String[] removeIds = userUpdateBean.getRemoveUserIds();

        if (addIds != null) {
            for (String addId : addIds) {
                // getPostUserName reads the post name and the user's display name, so a bad id
                // fails here before the link is added.
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post_User", getPostUserName(addId, postId), "Dec-Log_Add"));
                AuthorityContext.getInstance().getUserController().addUserToDepartmentAndPost(addId, departmentId, postId);
            }
        }

        if (removeIds != null) {
            for (String removeId : removeIds) {
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post_User", getPostUserName(removeId, postId), "Dec-Log_Delete"));
                AuthorityContext.getInstance().getUserController().removeUserFromDepartmentAndPost(removeId, departmentId, postId);
            }
        }
    }

    /**
     * Removes from a department post every matching user the caller may process, skipping the
     * caller and every admin. The returned count is the number of users actually unlinked.
     */
    public int cleanupDepartmentPostSelectedUsers(String username, String departmentId, String postId, UserSearchBean userSearchBean) throws Exception {
        String currentUserId = getCurrentUserId(username);
        String keyword = "";
        if (userSearchBean != null) {
            keyword = userSearchBean.getKeyword();
        }
        // A null search bean means an empty keyword. The last argument is false here and true in
        // selectAllDepartmentPostUsers.
        DataList<User> userDataList = ControllerFactory.getInstance().getUserController(currentUserId).findAllUsersByDepartmentPost(currentUserId, departmentId, postId, keyword, false);
        List<String> adminUserIdList = getAdminUserIdList();

        List<String> userIds = new ArrayList<String>();
        int count = 0;
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                if (canProcessUser(currentUserId, user.getId(), adminUserIdList)) {
                    userIds.add(user.getId());
                    count++;
                }
            }
            // The batch call runs once whenever the query returned users, even if filtering left
            // the id list empty.
            AuthorityContext.getInstance().getUserController().batchRemoveUserFromDepartmentAndPost(userIds, departmentId, postId);
        }
        return count;
    }


    /**
     * The mirror of cleanupDepartmentPostSelectedUsers: matching users the caller may process,
     * minus the caller and admins, are added to the department post in one batch.
     */
    public int selectAllDepartmentPostUsers(String username, String departmentId, String postId, UserSearchBean userSearchBean) throws Exception {
        String currentUserId = getCurrentUserId(username);
        String keyword = "";
        if (userSearchBean != null) {
            keyword = userSearchBean.getKeyword();
        }
        DataList<User> userDataList = ControllerFactory.getInstance().getUserController(currentUserId).findAllUsersByDepartmentPost(currentUserId, departmentId, postId, keyword, true);
        List<String> adminUserIdList = getAdminUserIdList();
        List<String> userIds = new ArrayList<String>();
        int count = 0;
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                if (canProcessUser(currentUserId, user.getId(), adminUserIdList)) {
                    userIds.add(user.getId());
                    count++;
                }
            }
            AuthorityContext.getInstance().getUserController().batchAddUserToDepartmentAndPost(userIds, departmentId, postId);
        }
        return count;
    }

    /**
     * Pages the users of one custom role. When department-post filters are given, the role query
     * is also restricted to those department roles. isContain is passed negated to the controller.
     */
    public Map<String, Object> getRoleUsers(String username, String roleId, UserSearchBean userSearchBean) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        String currentUserId = getCurrentUserId(username);
        int page = userSearchBean.getPage();
        int count = userSearchBean.getCount();
        String keyword = userSearchBean.getKeyword();
        boolean isContain = userSearchBean.isContain();
        Set<String> depRoles = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean containsNoDepRoleUser = depRoles.contains("decision-no-dep-roles");

        DataList<User> userDataList;

        if (!depRoles.isEmpty()) {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findPageUsersInDepRolesByCustomRole(currentUserId, roleId, new UserPageQueryBasicParam(page, count, keyword), new UserQueryDepFilterParam(depRoles, containsNoDepRoleUser), !isContain);
        } else {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId).findPageUsersByCustomRole(currentUserId, roleId, new UserPageQueryBasicParam(page, count, keyword), !isContain);
        }
        result.put("page", page);
        result.put("total", userDataList.getTotalCount());
        List<UserBean> userBeanList = new ArrayList<UserBean>();
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                userBeanList.add(new UserBean(user.getId(), user.getRealName(), user.getUserName(), user.isEnable()));
            }
        }
        result.put("items", userBeanList);
        return result;
    }

    /**
     * Removes a custom role from all matching users, optionally within department-post filters,
     * skipping the caller and every admin; returns how many were removed.
     */
    public int cleanupRoleSelectedUsers(String username, String roleId, UserClearSelectAllBean userClearAllBean) throws Exception {
        String currentUserId = getCurrentUserId(username);
        String keyword = userClearAllBean.getKeyword();
        Set<String> depRoles = getDepRoleIdSetFromDepPostIds(userClearAllBean.getDepPostIds());
        boolean containsNoDepRoleUser = depRoles.contains("decision-no-dep-roles");

        DataList<User> userDataList;
        if (!depRoles.isEmpty()) {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findAllUsersInDepRolesByCustomRole(currentUserId, roleId, keyword, new UserQueryDepFilterParam(depRoles, containsNoDepRoleUser), false);
        } else {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId).findAllUsersByCustomRole(currentUserId, roleId, keyword, false);
        }
        List<String> adminUserIdList = getAdminUserIdList();
        List<String> userIdList = new ArrayList<String>();
        int count = 0;
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                if (canProcessUser(currentUserId, user.getId(), adminUserIdList)) {
                    userIdList.add(user.getId());
                    count++;
                }
            }
            AuthorityContext.getInstance().getUserController().batchRemoveUserFromCustomRole(userIdList, roleId);
        }
        return count;
    }

    /**
     * Adds a custom role to all matching users the caller may process, skipping the caller and
     * admins. It uses the same dep-role branching as the cleanup, with the flag set to true.
     */
    public int selectAllRoleUsers(String username, String roleId, UserClearSelectAllBean userSelectAllBean) throws Exception {
        String currentUserId = getCurrentUserId(username);
        String keyword = userSelectAllBean.getKeyword();

        Set<String> depRoles = getDepRoleIdSetFromDepPostIds(userSelectAllBean.getDepPostIds());
        boolean containsNoDepRoleUser = depRoles.contains("decision-no-dep-roles");
        DataList<User> userDataList;
        if (!depRoles.isEmpty()) {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findAllUsersInDepRolesByCustomRole(currentUserId, roleId, keyword, new UserQueryDepFilterParam(depRoles, containsNoDepRoleUser), true);
        } else {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId).findAllUsersByCustomRole(currentUserId, roleId, keyword, true);
        }
        List<String> adminUserIdList = getAdminUserIdList();
        List<String> userIdList = new ArrayList<String>();
        int count = 0;
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                if (canProcessUser(currentUserId, user.getId(), adminUserIdList)) {
                    userIdList.add(user.getId());
                    count++;
                }
            }
            AuthorityContext.getInstance().getUserController().batchAddUserToCustomRole(userIdList, roleId);
        }
        return count;
    }

    /**
     * Applies explicit add and remove lists for one role. The count is adds plus removes, so 3
     * added and 2 removed gives 5. Unlike the select-all methods, no caller or admin filtering
     * happens here.
     */
    public int updateRoleUsers(String roleId, UserUpdateBean userUpdateBean) throws Exception {
        String[] addIds = userUpdateBean.getAddUserIds();
        String[] removeIds = userUpdateBean.getRemoveUserIds();

        int count = 0;
        if (addIds != null) {
            for (String addId : addIds) {
                // getRoleUsername reads the role text and the user's display name for the log line
                // before the link changes.
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role_User", getRoleUsername(roleId, addId), "Dec-Log_Add"));
                AuthorityContext.getInstance().getUserController().addUserToCustomRole(addId, roleId);
                count++;
            }
        }

        if (removeIds != null) {
            for (String removeId : removeIds) {
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Role_User", getRoleUsername(roleId, removeId), "Dec-Log_Delete"));
                AuthorityContext.getInstance().getUserController().removeUserFromCustomRole(removeId, roleId);
                count++;
            }
        }
        return count;
    }

    /**
     * Builds one summary per product type: allowed maximum, type value, edit-open flag and how
     * many users hold that type.
     */
    public List<UserPlatformBean> getEachPlatformUserInfos() throws Exception {
        ArrayList<UserPlatformBean> userPlatformBeans = new ArrayList<UserPlatformBean>();
        UserSource userSource = UserSourceFactory.getInstance().getAvailableUserSource();
        // One condition, created with count(1L) and scoped to the available source, is reused for
        // every type; only getTotalCount is read from each result.
        QueryCondition condition = userSource.createSourceCondition(QueryFactory.create().count(1L));

        for (UserProductType userProductType : UserProductType.getTypes()) {
            UserPlatformBean userPlatformBean = new UserPlatformBean();

            userPlatformBean.setRegisterTotal(userProductType.allowMax());
            userPlatformBean.setUserType(userProductType.getTypeValue());
            userPlatformBean.setEditOpen(userProductType.isNoLimitEditOpen());

            DataList<User> platformUsers =
                    AuthorityContext.getInstance().getUserController()
                            .findByUserProductType(userProductType.transProductKey(),
                                    false,
                                    condition

                            );

            userPlatformBean.setAvailableTotal(platformUsers.getTotalCount());
            userPlatformBeans.add(userPlatformBean);
        }
        return userPlatformBeans;
    }

    public Map<String, Object> getEachPlatformUsers(String username, UserProductType productType, UserSearchBean userSearchBean) throws Exception {
        String currentUserId = getCurrentUserId(username);
        Map<String, Object> result = new HashMap<String, Object>();
        int page = userSearchBean.getPage();
        int count = userSearchBean.getCount();
        String keyword = userSearchBean.getKeyword();
        boolean isContain = userSearchBean.isContain();
        Set<String> depRoles = getDepRoleIdSetFromDepPostIds(userSearchBean.getDepPostIds());
        boolean containsNoDepRoleUser = depRoles.contains("decision-no-dep-roles");

        DataList<User> userDataList;

        if (!depRoles.isEmpty()) {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findPageUsersInDepRolesByProductKey(currentUserId, new UserProductTypeQueryParam(productType.transProductKey(), productType.excludeProductKeys()),
                            new UserPageQueryBasicParam(page, count, keyword), new UserQueryDepFilterParam(depRoles, containsNoDepRoleUser), !isContain);
        } else {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findPageUsersByProductKey(currentUserId, new UserProductTypeQueryParam(productType.transProductKey(), productType.excludeProductKeys())
                            , new UserPageQueryBasicParam(page, count, keyword), !isContain);
        }
        result.put("page", page);
        result.put("total", userDataList.getTotalCount());
        List<UserBean> userBeanList = new ArrayList<UserBean>();
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                userBeanList.add(new UserBean(user.getId(), user.getRealName(), user.getUserName(), user.isEnable()));
            }
        }

        result.put("items", userBeanList);
        return result;
    }


    /**
     * Grants or revokes a product type for listed users and returns the number of changes. On the
     * add side, a limited type rejects the whole batch when it exceeds the remaining seats, and
     * each user is refused if they already hold this type or any type it excludes.
     */
    public int updateEachPlatformUsers(UserProductType userProductType, UserUpdateBean userUpdateBean) throws Exception {
        String[] addIds = userUpdateBean.getAddUserIds();
        String[] removeIds = userUpdateBean.getRemoveUserIds();

        String userType = userProductType.getDecUserText(userProductType.getTypeValue());

        int count = 0;
        if (addIds != null) {
            // allowMax above 0 means the type is limited. With 5 seats left, a batch of 6 throws
            // before anyone is added.
            if (userProductType.allowMax() > 0 && addIds.length > userProductType.leftRegisterTotal()) {
                throw new AddUserProductTypeException();
            }

            // The restrictions match extra properties whose name starts with this type's key or
            // with any excluded type's key, so one check covers both existing and conflicting
            // types.
            final List<Restriction> exclusiveRestrictions = new ArrayList<Restriction>();

            exclusiveRestrictions.add(RestrictionFactory.startWith("name", userProductType.transProductKey().getKey()));
            for (UserProductTypeKey key : userProductType.excludeProductKeys()) {
                exclusiveRestrictions.add(RestrictionFactory.startWith("name", key.getKey()));
            }
            // The check runs per user inside the loop, so an exception partway through leaves the
            // earlier users already added.
            for (String addId : addIds) {
                checkExistedExclusiveProductKeys(addId, exclusiveRestrictions);
                AuthorityContext.getInstance().getUserController().addUserProductType(addId, userProductType.transProductKey());
                count++;
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", userType, getUserByUserId(addId).getDisplayName(), "Dec-Log_Add"));
            }
        }

        if (removeIds != null) {
            for (String removeId : removeIds) {
                // The user's sessions for this product type are kicked out before the type is
                // removed.
                userProductType.kickOutUser(getUserByUserId(removeId).getUserName());
                AuthorityContext.getInstance().getUserController().removeUserProductType(removeId, userProductType.transProductKey());
                count++;
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", userType, getUserByUserId(removeId).getDisplayName(), "Dec-Log_Delete"));
            }
        }
        return count;
    }

    /**
     * Removes a product type from every matching user the caller may process, skipping the caller
     * and admins. Each user is kicked out and logged one by one, then removed in one batch call.
     * The keyword-only page parameter is used without a page number.
     */
    public int cleanupEachPlatformSelectedUsers(String username, UserProductType userProductType, UserClearSelectAllBean userClearAllBean) throws Exception {
        String currentUserId = getCurrentUserId(username);
        String keyword = userClearAllBean.getKeyword();
        Set<String> depRoles = getDepRoleIdSetFromDepPostIds(userClearAllBean.getDepPostIds());
        boolean containsNoDepRoleUser = depRoles.contains("decision-no-dep-roles");
        DataList<User> userDataList;
        if (!depRoles.isEmpty()) {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findPageUsersInDepRolesByProductKey(currentUserId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()),
                            new UserPageQueryBasicParam(keyword), new UserQueryDepFilterParam(depRoles, containsNoDepRoleUser), false);
        } else {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findPageUsersByProductKey(currentUserId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()),
                            new UserPageQueryBasicParam(keyword), false);
        }

        List<String> adminUserIdList = getAdminUserIdList();
        List<String> userIds = new ArrayList<String>();
        int count = 0;
        String userType = userProductType.getDecUserText(userProductType.getTypeValue());
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                if (canProcessUser(currentUserId, user.getId(), adminUserIdList)) {
                    userIds.add(user.getId());
                    count++;
                    userProductType.kickOutUser(user.getUserName());
                    MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", userType, user.getDisplayName(), "Dec-Log_Delete"));
                }
            }
            AuthorityContext.getInstance().getUserController().batchRemoveUserProductType(userIds, userProductType.transProductKey());
        }
        return count;
    }

    /**
     * Grants a product type to matching users without going past the remaining seats. Zero
     * remaining returns 0 at once. Otherwise the query asks for page 1 with remainAmount rows, so
     * 3 free seats grant at most 3 users.
     */
    public int selectAllEachPlatformUsers(String username, UserProductType userProductType, UserClearSelectAllBean userSelectAllBean) throws Exception {
        String currentUserId = getCurrentUserId(username);
        String keyword = userSelectAllBean.getKeyword();
        Set<String> depRoles = getDepRoleIdSetFromDepPostIds(userSelectAllBean.getDepPostIds());
        boolean containsNoDepRoleUser = depRoles.contains("decision-no-dep-roles");
        int remainAmount = userProductType.leftRegisterTotal();
        if (remainAmount == 0) {
            return 0;
        }
        DataList<User> userDataList;
        if (!depRoles.isEmpty()) {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findPageUsersInDepRolesByProductKey(currentUserId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()),
                            new UserPageQueryBasicParam(1, remainAmount, keyword), new UserQueryDepFilterParam(depRoles, containsNoDepRoleUser), true);
        } else {
            userDataList = ControllerFactory.getInstance().getUserController(currentUserId)
                    .findPageUsersByProductKey(currentUserId, new UserProductTypeQueryParam(userProductType.transProductKey(), userProductType.excludeProductKeys()),
                            new UserPageQueryBasicParam(1, remainAmount, keyword), true);
        }
        List<String> userIds = new ArrayList<String>();
        int count = 0;
        String userType = userProductType.getDecUserText(userProductType.getTypeValue());
        if (!userDataList.isEmpty()) {
            // Every returned user is granted the type; no caller or admin filtering happens here.
            for (User user : userDataList.getList()) {
                userIds.add(user.getId());
                count++;
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", userType, user.getDisplayName(), "Dec-Log_Add"));
            }
            AuthorityContext.getInstance().getUserController().batchAddUserProductType(userIds, userProductType.transProductKey());
        }
        return count;
    }

    /**
     * Takes the platform product type away from every holder except admins, one removal per user.
     */
    public void cleanupUserProductType() throws Exception {
        List<String> adminUserIdList = getAdminUserIdList();
        DataList<User> userDataList = AuthorityContext.getInstance().getUserController().findByUserProductType(PlatformUserKey.KEY, false, QueryFactory.create());
        if (userDataList != null && !userDataList.isEmpty()){
            List<User> userList = userDataList.getList();
            for (User user : userList) {
                if (!adminUserIdList.contains(user.getId())) {
                    AuthorityContext.getInstance().getUserController().removeUserProductType(user.getId(), PlatformUserKey.KEY);
                }
            }
        }
    }

    /**
     * Toggles the no-limit edit flag on the type looked up by number and logs whether it was
     * opened or closed.
     */
    public void openUserProductEdit(int userType, boolean open, String userName) throws Exception {
        UserProductType.fromInteger(userType).setNoLimitEditOpen(open);
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", UserProductType.fromInteger(userType).getDecUserText(userType), userName, open ? "Dec-Log_Open" : "Dec-Log_Close"));
    }

    /**
     * The bean builder is chosen by the stored passport's markType, so each passport kind gets its
     * own bean form.
     */
    public PassportBean<Passport> getLoginAuthenticConfig() {
        Passport passport = FSConfig.getInstance().getPassport();
        return (PassportBean<Passport>) Passports.buildBean(passport.markType()).createPassportBean(passport);
    }

    /**
     * Inside one configuration transaction on FSConfig, the new passport is built and compared
     * with the stored one. If it differs, every online user is kicked out with one event each,
     * before the new passport is stored.
     */
    public void setLoginAuthenticConfig(final PassportBean loginAuthenticBean) {
        Configurations.update(new Worker() {
            public void run() {
                Passport passport = loginAuthenticBean.createPassport();
                if (loginAuthenticChange(passport, FSConfig.getInstance().getPassport())) {
                    Set<String> usernames = SystemService.getInstance().getSystemOnlineUserNames();
                    for (String username : usernames) {
                        EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                                new KickOutConfig(username, new AuthenticChangeUserNotKickOutException()));
                    }
                }
                FSConfig.getInstance().setPassport(passport);
            }

            public Class<? extends Configuration>[] targets() {
                return new Class[]{FSConfig.class};
            }
        });
    }

    /**
     * Tells whether managerUserId may manage userId. An admin manages any existing user. Anyone
     * else needs the grade authority controller to find that user among the ones they manage. Any
     * exception is logged and answers false.
     */
    public boolean checkManagerUser(String userId, String managerUserId) {
        try {
            if (isAdmin(managerUserId)) {
                return getUserByUserId(userId) != null;
            } else {
                DataList<User> users = AuthorityContext.getInstance()
                        .getAuthorityController(GradeAuthorityController.class)
                        .findUserWithNoRole(managerUserId, QueryFactory.create().addRestriction(RestrictionFactory.eq("id", userId)));
                return !users.isEmpty();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return false;
    }


    /**
     * Finds users that hold every given authority id. If any id has no users, an empty list is
     * returned at once. Otherwise CollectionUtil.getIntersection combines the running result with
     * each id's users.
     */
    public List<User> getUsersByAuthorityIds(String[] ids) throws Exception {
        List<User> result = null;
        for (String id : ids) {
            List<User> users = AuthorityContext.getInstance().getUserController().findByAuthority(id, QueryFactory.create());
            if (users == null || users.isEmpty()) {
                return new ArrayList<User>();
            }
            result = CollectionUtil.getIntersection(result, users);
        }

        return result;
    }

    /**
     * Uses the first custom role whose name matches exactly. An unknown name or an empty role
     * gives an empty list.
     */
    public List<User> getUsersByCustomName(String customName) throws Exception {
        CustomRole customRole = AuthorityContext.getInstance().getCustomRoleController().findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", customName)));
        if (customRole != null) {
            DataList<User> users = AuthorityContext.getInstance().getUserController().findByCustomRole(customRole.getId(), QueryFactory.create());
            if (users != null && !users.isEmpty()) {
                return users.getList();
            }
        }
        return new ArrayList<User>();
    }

    /**
     * Collects users across every department with this name and every post in it. The list is not
     * de-duplicated, so a user in two matching posts appears twice.
     */
    public List<User> getUsersByDepartmentName(String departmentName) throws Exception {
        List<Department> departments = AuthorityContext.getInstance().getDepartmentController().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", departmentName)));
        List<User> result = new ArrayList<User>();
        if (departments != null && !departments.isEmpty()) {
            for (Department department : departments) {
                List<Post> posts = AuthorityContext.getInstance().getPostController().findByDepartment(department.getId(), QueryFactory.create());
                if (posts != null && !posts.isEmpty()) {
                    for (Post post : posts) {
                        DataList<User> users = AuthorityContext.getInstance().getUserController().findByDepartmentAndPost(department.getId(), post.getId(), QueryFactory.create());
                        if (users != null && !users.isEmpty()) {
                            result.addAll(users.getList());
                        }
                    }
                }


            }
        }
        return result;
    }

    /**
     * An empty name returns null without a query. Several callers use that null to raise
     * UserNotExistException, and checkDuplicatedUser treats it as "free".
     */
    public User getUserByUserName(String username) throws Exception {
        if (StringUtils.isEmpty(username)) {
            return null;
        }
        return AuthorityContext.getInstance().getUserController()
                .findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("userName", username)));
    }

    /**
     * The username comes from the request through LoginService; when it is empty, null is
     * returned.
     */
    public User getUserByRequest(HttpServletRequest req) throws Exception {
        return getUserByUserName(LoginService.getInstance().getUserNameFromRequest(req));
    }

    /**
     * Same as getUserByRequest, but the username is read from the request cookie.
     */
    public User getUserByRequestCookie(HttpServletRequest req) throws Exception {
        return getUserByUserName(LoginService.getInstance().getUserNameFromRequestCookie(req));
    }

    /**
     * An empty id returns null without a query.
     */
    public User getUserByUserId(String userId) throws Exception {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        return AuthorityContext.getInstance().getUserController().getById(userId);
    }

    /**
     * Returns the user's email and mobile so a client can choose where to send a captcha; an
     * unknown user raises UserNotExistException.
     */
    public Map<String, String> getUserValidationTool(String username) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
        User user = getUserByUserName(username);
        if (user == null) {
            throw new UserNotExistException();
        }
        result.put("email", user.getEmail());
        result.put("mobile", user.getMobile());
        return result;
    }

    /**
     * The lookup is limited to the available user source. No match throws
     * PhoneOrEmailNotExistException, and several accounts sharing one mobile all come back.
     */
    public List<String> getUserNamesFromMobile(String mobile) throws Exception {
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq("mobile", mobile));
        List<User> userList = AuthorityContext.getInstance().getUserController().find(
                UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(queryCondition));
        if (userList.isEmpty()) {
            throw new PhoneOrEmailNotExistException();
        } else {
            List<String> usernameList = new ArrayList<String>();
            for (User user : userList) {
                usernameList.add(user.getUserName());
            }
            return usernameList;
        }

    }

    /**
     * Same as the mobile lookup, matched on email within the available source.
     */
    public List<String> getUserNamesFromEmail(String email) throws Exception {
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq("email", email));

        List<User> userList = AuthorityContext.getInstance().getUserController().find(
                UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(queryCondition));
        if (userList.isEmpty()) {
            throw new PhoneOrEmailNotExistException();
        } else {
            List<String> usernameList = new ArrayList<String>();
            for (User user : userList) {
                usernameList.add(user.getUserName());
            }
            return usernameList;
        }
    }

    /**
     * Changes a password after checking the old one. An unknown user raises the same
     * OldPwdErrorException as a wrong password. On success, the change time is recorded, any login
     * lock is cleared and existing sessions are kicked. A fresh JWT is returned, valid for the
     * configured login timeout.
     */
    public String changePasswordByOldPwd(PasswordChangeBean passwordChangeBean) throws Exception {
        String username = passwordChangeBean.getUsername();
        String newPassword = WebServiceUtils.getBase64DecodeStr(passwordChangeBean.getNewPassword());
        String oldPassword = WebServiceUtils.getBase64DecodeStr(passwordChangeBean.getOldPassword());
        User user = getUserByUserName(username);
        if (user == null) {
            throw new OldPwdErrorException();
        }

        PasswordValidator passwordValidator = UserSourceFactory.getInstance().getUserSource(user)
                .getPasswordValidator();

        // The old password is checked by encoding the supplied one the same way and comparing it
        // with the stored value.
        if (!user.getPassword().equals(passwordValidator.encode(username, oldPassword))) {
            throw new OldPwdErrorException();
        }
        // The plain texts are compared, so reusing the current password is refused before the
        // strength check runs.
        if (StringUtils.equals(oldPassword, newPassword)) {
            throw new PasswordSameException();
        }

        PasswordStrategyService.getInstance().checkPasswordStrength(newPassword, "");

        user.setPassword(passwordValidator.encode(username, newPassword));
        AuthorityContext.getInstance().getUserController().update(user);
        AuthorityContext.getInstance().getUserController()
                .addPasswordChangeTime(user.getId(), PasswordChangeTimeKey.KEY, new Date());
        LoginLockService.getInstance().unlockByUserId(user.getId());
        // The user's sessions are kicked out, and the caller then continues with the new token
        // returned below.
        EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                new KickOutConfig(username, new UserPwdErrorException()));

        return JwtUtils.createDefaultJWT(username, user.getDisplayName(), FSConfig.getInstance().getLoginConfig().getLoginTimeout());
    }

    /**
     * Only allowed while server init status is not "success". If a super-user exists, the first
     * one's name, real name and password are overwritten. Otherwise a manual admin is created,
     * given the super-user role and the platform and mobile product types, the admin cache is
     * refreshed, and AdminInitEvent.ADD fires.
     */
    public void addAdminUser(UserBean userBean) throws Exception {
        if ("success".equals(SystemConfig.getInstance().getServerInitStatus())) {
            throw new NoPrivilegeException();
        }

        DataList<User> admins = AuthorityContext.getInstance().getUserController().findByCustomRole("super-user-custom-role", QueryFactory.create());

        String username = userBean.getUsername();
        // Unlike addUser, the password is passed to the validator without Base64 decoding.
        String password = userBean.getPassword();

        PasswordValidator passwordValidator = UserSourceFactory.getInstance().getUserSource(ManualOperationType.KEY).getPasswordValidator();
        String encryptedPassword = passwordValidator.encode(username, password);

        if (admins != null && !admins.isEmpty()) {
            User oldAdmin = admins.getList().get(0);
            AuthorityContext.getInstance().getUserController().update(
                    oldAdmin.password(encryptedPassword).userName(username).realName(username));

        } else {
            User record = new User().userName(username).realName(username).password(encryptedPassword)
                    .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY).enable(true);

            AuthorityContext.getInstance().getUserController().add(record);

            AuthorityContext.getInstance().getUserController().addUserToCustomRole(record.getId(), "super-user-custom-role");
            AuthorityContext.getInstance().getUserController().addUserProductType(record.getId(), PlatformUserKey.KEY);
            AuthorityContext.getInstance().getUserController().addUserProductType(record.getId(), MobileUserKey.KEY);
            // The cache is refreshed so that isAdmin and getAdminIdSet see the new admin at once.
            initSuperUserCustomRoleIds();

            EventDispatcher.fire(AdminInitEvent.ADD, record);
        }
    }

    /**
     * Converts a username into an id, and throws UserNotExistException when no id comes back. Most
     * paging and batch methods call this first.
     */
    public String getCurrentUserId(String username) throws Exception {
        String userId = AuthorityContext.getInstance().getUserController().getIdByUsername(username);
        if (StringUtils.isEmpty(userId)) {
            throw new UserNotExistException();
        }
        return userId;
    }

    /**
     * The username comes from the request, and the lookup rules are those of
     * getCurrentUserId(String).
     */
    public String getCurrentUserId(HttpServletRequest req) throws Exception {
        return getCurrentUserId(LoginService.getInstance().getUserNameFromRequest(req));
    }

    /**
     * Reads the current username from the request cookie and resolves it the same way.
     */
    public String getCurrentUserIdFromCookie(HttpServletRequest req) throws Exception {
        return getCurrentUserId(LoginService.getInstance().getCurrentUserNameFromRequestCookie(req));
    }

    /**
     * Names of the admins in the cached id set; it is used to exclude admins by name from
     * deletion.
     */
    public List<String> getAdminUserNameList() throws Exception {
        List<String> adminUserNameList = new ArrayList<String>();
        for (User adminUser : getAdminUserList()) {
            adminUserNameList.add(adminUser.getUserName());
        }
        return adminUserNameList;
    }

    /**
     * Copies the cached admin ids into a new list; a null cache gives an empty list.
     */
    public List<String> getAdminUserIdList() throws Exception {
        Set<String> adminIds = getAdminIdSet();
        return adminIds != null ? new ArrayList<String>(adminIds) : new ArrayList<String>();
    }


    public List<String> getUserExtraProperties(User user) throws Exception {
        return UserProductTypeBuilder.getUserExtraProperties(user);
    }

    /**
     * Login authentication and data sync are applied only when their beans are present. The two
     * email-remind flags are written on every call.
     */
    public void setGlobalConfig(String currentUserName, final UserGlobalSetBean globalSetBean) throws Exception {
        // 设置登录认证管理
        if (globalSetBean.getLoginAuthenticBean() != null) {
            setLoginAuthenticConfig(globalSetBean.getLoginAuthenticBean());
        }
        // 设置数据同步
        if (globalSetBean.getUserDataSetBean() != null) {
            SyncService.getInstance().setSyncConfig(currentUserName, globalSetBean.getUserDataSetBean());
        }
        // 用户通知
        Configurations.update(new WorkerAdaptor(UserRemindConfig.class) {
            public void run() {
                UserRemindConfig.getInstance().setEmailRemindAfterAddUser(globalSetBean.isEmailRemindAfterAddUser());
                UserRemindConfig.getInstance().setEmailRemindAfterResetPassword(globalSetBean.isEmailRemindAfterResetPassword());
            }
        });
    }

    /**
     * 设置用户的语言
     *
     * @param userName 用户名
     * @param language 语言
     * @throws Exception 抛出异常为用户不存在
     */
    public void setUserLanguage(String userName, String language) throws Exception {
        // An unknown user raises UserNotExistException; otherwise only the language field changes.
        User user = getUserByUserName(userName);
        if (user == null) {
            throw new UserNotExistException();
        }
        user.setLanguage(language);
        AuthorityContext.getInstance().getUserController().update(user);
    }

    /**
     * 查询用户的语言设置
     *
     * @param userName 用户名
     * @return 返回语言 "en_US"
     * @throws Exception 抛出异常为用户不存在
     */
    public String getUserLanguage(String userName) throws Exception {
        // A missing language is returned as an empty string instead of null.
        User user = getUserByUserName(userName);
        if (user == null) {
            throw new UserNotExistException();
        }
        return user.getLanguage() == null ? "" : user.getLanguage();
    }

    /**
     * Kicks out every online user except the named one. A null name excludes nobody, and an empty
     * set fires no event.
     */
    private void kickOutOtherOnlineUsers(String userName) {
        Set<String> usernames = SystemService.getInstance().getSystemOnlineUserNames();
        if (userName != null) {
            usernames.remove(userName);
        }
        if (!usernames.isEmpty()) {
            EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                    new KickOutConfig(new ArrayList<String>(usernames), new UserNotExistException()));
        }
    }


    /**
     * Turns department-post ids into department-role ids for query filters. The root department
     * and the no-dep marker both map to "decision-no-dep-roles". Any other id is parsed and looked
     * up, and ids with no matching department role are dropped. Null or empty input gives an empty
     * set.
     */
    private Set<String> getDepRoleIdSetFromDepPostIds(String[] depPostIds) throws Exception {
        Set<String> depRoleIds = new HashSet<String>();
        if (ArrayUtils.isNotEmpty(depPostIds)) {
            for (String depPostId : depPostIds) {
                if (ComparatorUtils.equals(depPostId, AbstractController.ROOT_DEPARTMENT_ID) || ComparatorUtils.equals(depPostId, "decision-no-dep-roles")) {
                    depRoleIds.add("decision-no-dep-roles");
                } else {
                    DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(depPostId);
                    depRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(depRole.getDepartmentId(), depRole.getPostId());
                    if (depRole != null) {
                        depRoleIds.add(depRole.getId());
                    }
                }

            }
        }
        return depRoleIds;
    }


    /**
     * Checks a captcha in a fixed order. The token's subject must equal the username and its
     * description the receiver. A missing stored value means it expired. A different value means
     * it is wrong. Only a successful check deletes the entry, so each code works once, while a
     * wrong guess leaves it for retries until it expires.
     */
    private void checkCaptcha(String username, String receiver, String captchaToken, String captcha) throws Exception {
        if (!ComparatorUtils.equals(JwtUtils.parseJWT(captchaToken).getSubject(), username)
                || !ComparatorUtils.equals(JwtUtils.parseJWT(captchaToken).getDescription(), receiver)) {
            throw new CaptchaErrorException();
        }

        final StateHubService captchaService = StateHubManager.applyForService("captcha");
        String rightCaptcha = captchaService.get(captchaToken);
        if (StringUtils.isEmpty(rightCaptcha)) {
            throw new CaptchaTimeoutException();

        } else if (!ComparatorUtils.equals(rightCaptcha, captcha)) {
            throw new CaptchaErrorException();
        }
        captchaService.delete(captchaToken);
    }

    /**
     * Combines the display name with department, post and role data gathered by two helpers that
     * each handle a null user.
     */
    private UserDetailInfoBean getUserDetailInfoByUser(User user) throws Exception {
        UserDetailInfoBean userDetailInfo = new UserDetailInfoBean();
        UserDetailInfoBean depAndPostInfo = getDepAndPostInfo(user);
        UserDetailInfoBean customRoleInfo = getCustomRoleInfo(user);
        userDetailInfo.setDisplayName(user.getDisplayName());
        userDetailInfo.setDepartmentNames(depAndPostInfo.getDepartmentNames());
        userDetailInfo.setPostNames(depAndPostInfo.getPostNames());
        userDetailInfo.setDepartmentPosts(depAndPostInfo.getDepartmentPosts());
        userDetailInfo.setCustomRoleNames(customRoleInfo.getCustomRoleNames());

        return userDetailInfo;
    }

    /**
     * For each department of the user, it lists the posts there that the user also holds, matched
     * by post id. Each match adds the department's comma-joined full path and the post name. When
     * the user has no departments, the lists stay unset.
     */
    public UserDetailInfoBean getDepAndPostInfo(User user) throws Exception {
        UserDetailInfoBean userDetailInfo = new UserDetailInfoBean();
        if (user != null) {
            List<Department> departments = AuthorityContext.getInstance().getDepartmentController().
                    findByUser(user.getId(), QueryFactory.create());
            List<Post> posts = AuthorityContext.getInstance().getPostController().
                    findByUser(user.getId(), QueryFactory.create());

            if (departments != null && !departments.isEmpty()) {
                List<String> departmentName = new ArrayList<String>();
                List<String> postName = new ArrayList<String>();
                List<Map<String, String>> departmentPost = new ArrayList<Map<String, String>>();
                for (Department department : departments) {
                    departmentName.add(department.getName());
                    List<Post> allPostsInDepartment = AuthorityContext.getInstance().getPostController().
                            findByDepartment(department.getId(), QueryFactory.create());
                    for (Post post : allPostsInDepartment) {
                        if (checkPost(posts, post)) {
                            postName.add(post.getName());
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("departments", DepartmentService.getInstance()
                                    .getDepartmentFullPath(department, ","));
                            map.put("jobTitle", post.getName());
                            departmentPost.add(map);
                        }
                    }
                }
                userDetailInfo.setDepartmentNames(departmentName);
                userDetailInfo.setPostNames(postName);
                userDetailInfo.setDepartmentPosts(departmentPost);
            }
        }
        return userDetailInfo;
    }

    /**
     * Collects the names of the user's custom roles. With no roles, the name list stays unset
     * while the display name is still filled.
     */
    public UserDetailInfoBean getCustomRoleInfo(User user) throws Exception {
        UserDetailInfoBean userDetailInfo = new UserDetailInfoBean();
        if (user != null) {
            userDetailInfo.setDisplayName(user.getDisplayName());
            List<CustomRole> customRoles = AuthorityContext.getInstance().getCustomRoleController().
                    findByUser(user.getId(), QueryFactory.create());
            if (customRoles != null && !customRoles.isEmpty()) {
                List<String> customRoleName = new ArrayList<String>();
                for (CustomRole customRole : customRoles) {
                    customRoleName.add(customRole.getName());
                }
                userDetailInfo.setCustomRoleNames(customRoleName);
            }
        }
        return userDetailInfo;
    }

    /**
     * Syncs a user's roles to the requested set. A null array means no change, while an empty
     * array removes every role. For example, old {r1, r2} and new {r2, r3} adds r3 and removes r1.
     * Each change is applied only if the caller has authority over that role; others are skipped
     * silently.
     */
    public void updateUserRoles(String currentUserId, UserBean userBean) throws Exception {
        if (userBean.getRoleIds() == null) {
            return;
        }

        List<String> newRoleIdList = ArrayUtils.toList(userBean.getRoleIds());
        List<CustomRole> oldRoleList = AuthorityContext.getInstance().getCustomRoleController().findByUser(userBean.getId(), QueryFactory.create());
        List<String> oldRoleIdList = new ArrayList<String>();
        for (CustomRole oldRole : oldRoleList) {
            oldRoleIdList.add(oldRole.getId());
        }

        List<String> addRoleIds = new ArrayList<String>(newRoleIdList);
        List<String> removeRoleIds = new ArrayList<String>(oldRoleIdList);

        addRoleIds.removeAll(oldRoleIdList);
        removeRoleIds.removeAll(newRoleIdList);

        // The change is logged once for the whole role change, and only when the sets differ.
        if (!addRoleIds.isEmpty() || !removeRoleIds.isEmpty()) {
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-User", userBean.getUsername() + ": role change", "Dec-Log_Update"));
        }

        for (String addRoleId : addRoleIds) {
            if (RoleCheckerType.CUSTOM_ROLE.checkAuthority(currentUserId, addRoleId)) {
                AuthorityContext.getInstance().getUserController().addUserToCustomRole(userBean.getId(), addRoleId);

            }
        }
        for (String removeRoleId : removeRoleIds) {
            if (RoleCheckerType.CUSTOM_ROLE.checkAuthority(currentUserId, removeRoleId)) {
                AuthorityContext.getInstance().getUserController().removeUserFromCustomRole(userBean.getId(), removeRoleId);
            }
        }
    }

    /**
     * 判断用户是否可以被批量处理
     * 1、不能是当前用户自己
     * 2、不能是管理员
     *
     * @param currentUserId      当前用户
     * @param filteringUserId    待判断的用户
     * @param adminUserIdList    管理员用户List
     * @return 是否可以被处理
     * @throws Exception 异常抛出
     */
    private boolean canProcessUser(String currentUserId, String filteringUserId, List<String> adminUserIdList) throws Exception {
        // A user may be batch-processed only when it is not the caller and not an admin.
        return !ComparatorUtils.equals(currentUserId, filteringUserId) && !adminUserIdList.contains(filteringUserId);
    }




    /**
     * Loads the full admin records by the cached ids through an in restriction.
     */
    private List<User> getAdminUserList() throws Exception {
        return AuthorityContext.getInstance().getUserController()
                .find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", getAdminIdSet())));
    }

    /**
     * An empty or missing cache triggers one reload from the super-user role. If the role has no
     * members, the returned set can still be null or empty.
     */
    private Set<String> getAdminIdSet() throws Exception {
        Set<String> adminIds = DecisionStatusService.superUserService().get(SUPER_USER_ID_SET);
        if (adminIds == null || adminIds.isEmpty()) {
            initSuperUserCustomRoleIds();
            adminIds = DecisionStatusService.superUserService().get(SUPER_USER_ID_SET);
        }
        return adminIds;
    }

    /**
     * Builds a log label of the form "post name-user display name".
     */
    private String getPostUserName(String userId, String postId) throws Exception {
        return PositionService.getInstance().getPostNameById(postId) + "-" + getUserByUserId(userId).getDisplayName();
    }

    /**
     * Builds a log label of the form "role text-user display name".
     */
    private String getRoleUsername(String roleId, String userId) throws Exception {
        return CustomRoleService.getInstance().getCustomRole(roleId).getText() + "-" +
                getUserByUserId(userId).getDisplayName();
    }

    /**
     * Returns true when the passport kind differs or when AssistUtils finds the two passports
     * unequal.
     */
    private boolean loginAuthenticChange(Passport oldPassport, Passport newPassport) {
        return !ComparatorUtils.equals(oldPassport.markType(), newPassport.markType())
                || !AssistUtils.equals(oldPassport, newPassport);
    }

    /**
     * A linear scan that matches by post id.
     */
    private boolean checkPost(List<Post> posts, Post post) throws Exception {
        for (Post p : posts) {
            if (ComparatorUtils.equals(p.getId(), post.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws when the user already has any extra property matching the exclusive key prefixes,
     * checked with one OR query scoped to that user's id.
     */
    private void checkExistedExclusiveProductKeys(String userId, List<Restriction> exclusiveRestrictions) throws Exception {
        QueryCondition condition = QueryFactory.create()
                .addRestriction(RestrictionFactory.or(exclusiveRestrictions))
                .addRestriction(RestrictionFactory.eq("relatedId", userId));
        if (!AuthorityContext.getInstance().getUserController().findUserExtraProperty(condition).isEmpty()) {
            throw new AddUserProductTypeException();
        }

    }

    /**
     * An empty name never counts as a duplicate, because getUserByUserName returns null for it.
     */
    private void checkDuplicatedUser(String username) throws Exception {
        User sameNameUser = getUserByUserName(username);
        if (sameNameUser != null) {
            throw new DuplicatedNameException();
        }
    }

    /**
     * Rejects names containing SQL characters or the user-name character limits from
     * CharLimitType.USER_LIMIT.
     */
    private void checkLegalChar(String username) throws SpecialCharProhibitException {
        if (WebServiceUtils.containSQLChars(username) ||
                WebServiceUtils.containLimitChars(CharLimitType.USER_LIMIT, username)) {
            throw new SpecialCharProhibitException();
        }
    }
}
