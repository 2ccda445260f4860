/*
 * Applies the user-dataset sync settings, clears data that sync created when the source changes,
 * and drives the sync itself. setSyncConfig saves the new settings, then either wipes sync-created
 * users, roles, departments and posts and kicks out other online users, or removes only the entity
 * kinds whose id column was newly set; after that it drops a finished status and reschedules the
 * repeating Quartz job. That job runs synchronize, which reads the configured dataset into a data
 * model and hands it, with the column mapping, to a sync action. The settings live in the
 * UserDataSetConfig singleton and are read again at each step.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.sync.PlatformData;
import com.fr.decision.sync.SyncData;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.SyncUserStatus;
import com.fr.decision.sync.TableDataSyncAction;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.exception.user.UserDataSetChangeUserNotKickOutException;
import com.fr.decision.webservice.exception.user.UserNotExistException;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.decision.webservice.v10.user.sync.SyncUserJob;
import com.fr.event.EventDispatcher;
import com.fr.file.TableDataConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.QuartzContext;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.quartz.JobKey;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SyncService {

    /**
     * Double-checked locking: volatile makes sure a thread that sees a non-null instance also sees
     * it fully built.
     */
    private static volatile SyncService instance;
    private static final String SYNC_USER_JOB_NAME = "syncUser";
    private static final String SYNC_USER_JOB_GROUP = "syncGroup";

    public static SyncService getInstance() {
        if (instance == null) {
            synchronized (SyncService.class) {
                if (instance == null) {
                    instance = new SyncService();
                }
            }
        }
        return instance;
    }

    public void setSyncConfig(String currentUserName, UserDataSetBean userDataSetBean) throws Exception {
        // The old bean and dataset name must be read before setUserDataSetConfig saves the new
        // ones, because the comparisons below depend on the earlier values.
        UserDataSetBean oldDataSetBean = ConfigService.getInstance().getUserDataSetConfig();
        String newDataSetName = userDataSetBean.getDataSetName();
        String oldDataSetName = UserDataSetConfig.getInstance().getDataSetName();
        boolean turnOn = userDataSetBean.isTurnOn();
        // 当打开同步时 如果更换了数据集需要清理所有用户数据
        boolean cleanupOldData = turnOn && !ComparatorUtils.equals(newDataSetName, oldDataSetName);
        if (ConfigService.getInstance().setUserDataSetConfig(userDataSetBean)) {
            // Example: dataset "A" changed to "B" with sync on, or sync turned off entirely, wipes
            // all synced data; the same dataset with sync on only handles id columns that are
            // newly set.
            if (cleanupOldData || !turnOn) {
                cleanupOldData();
                kickOutAllOtherCurrentUsers(currentUserName, new UserDataSetChangeUserNotKickOutException());
            } else {
                dealWithIdChange(oldDataSetBean, userDataSetBean, currentUserName);
            }
            // 清除已结束的同步状态
            getSyncStatus();
            //添加同步定时任务
            addSyncUserJob();
        } else {
            FineLoggerFactory.getLogger().error("sync config set error.");
        }
    }

    /**
     * Sends a kick-out event, carrying the given exception, to each online user except the caller.
     * Any failure is only logged, so the config change still completes.
     */
    private void kickOutAllOtherCurrentUsers(String currentUserName, IntelligenceRuntimeException runtimeException) {
        try {
            Set<String> userNames = SystemService.getInstance().getSystemOnlineUserNames();
            for (String userName : userNames) {
                if (!AssistUtils.equals(userName, currentUserName)) {
                    EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(userName, runtimeException));
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public SyncUserStatus getSyncStatus() throws Exception {
        // 返回当前同步状态， 非进行中的状态在返回后会被清除
        SyncUserStatus status = DecisionStatusService.syncUserProcessService().get("syncUser");
        // A status that is no longer DOING is deleted after being read, so the next call returns
        // null until a new sync records one.
        if (status != null && status.getStatus() != SyncUserStatus.Status.DOING) {
            DecisionStatusService.syncUserProcessService().delete("syncUser");
        }
        return status;
    }

    public SyncResultData synchronize() throws Exception {
        //构建数据对象
        PlatformData platformData = new PlatformData();
        SyncData syncData = new SyncData(platformData);
        //获取数据
        String syncDsName = UserDataSetConfig.getInstance().getDataSetName();
        // The same configured rate is used here as the data-model timeout and later, multiplied by
        // 1000, as the job interval in milliseconds.
        int rate = (int) UserDataSetConfig.getInstance().getRate();
        DataModel dataModel = TableDataConfig.getInstance().getTableData(syncDsName).createDataModelWithTimeout(Calculator.createCalculator(), rate);
        syncData.setSyncModel(dataModel);
        //构建DETAIL，包含了列明对应等信息
        syncData.setDetail(createSyncDetail());
        //执行同步
        TableDataSyncAction syncAction = new TableDataSyncAction(syncData,
                UserSourceFactory.getInstance().getUserSource(SyncOperationType.KEY).getPasswordValidator());
        // The action runs through the authority context, and the result is then read from
        // syncData, which the action was built on.
        AuthorityContext.getInstance().doPersonnelWork(syncAction);
        return syncData.getResultData();
    }

    /**
     * Copies each configured column index into the detail so the sync action knows which
     * data-model column holds which field; an id column of -1 counts as not configured.
     */
    private SyncDetail createSyncDetail() {
        SyncDetail syncDetail = new SyncDetail();
        syncDetail.setUnIndex(UserDataSetConfig.getInstance().getUsernameColumn());
        syncDetail.setUserIdIndex(UserDataSetConfig.getInstance().getUserIdColumn());
        syncDetail.setNameIndex(UserDataSetConfig.getInstance().getRealNameColumn());
        syncDetail.setPassIndex(UserDataSetConfig.getInstance().getPasswordColumn());
        syncDetail.setEmailIndex(UserDataSetConfig.getInstance().getEmailColumn());
        syncDetail.setMobileIndex(UserDataSetConfig.getInstance().getMobileColumn());
        syncDetail.setDpIndex(UserDataSetConfig.getInstance().getDepartmentColumn());
        syncDetail.setDepIdIndex(UserDataSetConfig.getInstance().getDepartmentIdColumn());
        syncDetail.setPostIndex(UserDataSetConfig.getInstance().getPostColumn());
        syncDetail.setPostIdIndex(UserDataSetConfig.getInstance().getPostIdColumn());
        syncDetail.setRoleIndex(UserDataSetConfig.getInstance().getRoleColumn());
        syncDetail.setRoleIdIndex(UserDataSetConfig.getInstance().getRoleIdColumn());
        syncDetail.setKeepOtherSourceSameData(UserDataSetConfig.getInstance().isKeepOtherSourceSameData());
        return syncDetail;
    }

    private void addSyncUserJob() throws Exception {
        JobKey syncUserKey = new JobKey(SYNC_USER_JOB_NAME, SYNC_USER_JOB_GROUP);
        // Any existing job is removed first, so a new rate replaces the old schedule; if sync is
        // off, the job is only removed and not added back.
        if (QuartzContext.getInstance().getScheduler().checkExists(syncUserKey)) {
            ScheduleJobManager.getInstance().removeJob(syncUserKey.getName(), syncUserKey.getGroup());
        }
        if (UserDataSetConfig.getInstance().isTurnOn()) {
            Map<String, Object> param = new HashMap<String, Object>();
            TriggerBuilder triggerBuilder = TriggerBuilder.newTrigger();
            // startNow makes the first run happen at once, and later runs follow the interval.
            triggerBuilder.forJob(syncUserKey.getName(), syncUserKey.getGroup()).withIdentity(syncUserKey.getName(), syncUserKey.getGroup()).startNow();
            SimpleScheduleBuilder schedule = SimpleScheduleBuilder.simpleSchedule();
            //错过触发时等待下一次触发
            schedule.withMisfireHandlingInstructionNextWithExistingCount();
            //以后的执行间隔为配置的时长
            schedule.withIntervalInMilliseconds(UserDataSetConfig.getInstance().getRate() * 1000L);
            schedule.repeatForever();
            triggerBuilder.withSchedule(schedule);
            ScheduleJobManager.getInstance().addJob(syncUserKey.getName(), syncUserKey.getGroup(), "sync user job", SyncUserJob.class, triggerBuilder.build(), param);

        }
    }

    /**
     * Removes every entity whose creationType is the sync key: users, custom roles except
     * super-user-custom-role, departments and posts. It then clears department authority values.
     */
    private void cleanupOldData() throws Exception {
        AuthorityContext.getInstance().getUserController().remove(
                QueryFactory.create().addRestriction(
                        RestrictionFactory.eq("creationType", SyncOperationType.KEY)));
        AuthorityContext.getInstance().getCustomRoleController().remove(
                QueryFactory.create().addRestriction(
                        RestrictionFactory.eq("creationType", SyncOperationType.KEY)).addRestriction(
                        RestrictionFactory.neq("id", "super-user-custom-role")));
        AuthorityContext.getInstance().getDepartmentController().remove(
                QueryFactory.create().addRestriction(
                        RestrictionFactory.eq("creationType", SyncOperationType.KEY)));
        AuthorityContext.getInstance().getPostController().remove(
                QueryFactory.create().addRestriction(
                        RestrictionFactory.eq("creationType", SyncOperationType.KEY)));
        AuthorityContext.getInstance().getAuthorityController().clearDepAuthorityValue("", "");

        FineLoggerFactory.getLogger().info("user dataset name changed and sync data cleanup.");
    }

    /**
     * Each block runs only when an id column goes from -1, meaning unset, to a set value. For
     * example, a user id column that changes from -1 to 3 removes synced users and kicks out
     * others. A change from 2 to 5 removes nothing.
     */
    private void dealWithIdChange(UserDataSetBean oldUserDataSet, UserDataSetBean newUserDataSet, String userName) throws Exception {
        if (oldUserDataSet.getUserIdColumn() == -1 && newUserDataSet.getUserIdColumn() != -1) {
            AuthorityContext.getInstance().getUserController().remove(
                    QueryFactory.create().addRestriction(
                            RestrictionFactory.eq("creationType", SyncOperationType.KEY)));
            // Removing synced users can remove online accounts, so other sessions are ended with a
            // user-not-exist reason.
            kickOutAllOtherCurrentUsers(userName, new UserNotExistException());
        }
        if (oldUserDataSet.getDepartmentIdColumn() == -1 && newUserDataSet.getDepartmentIdColumn() != -1) {
            AuthorityContext.getInstance().getDepartmentController().remove(
                    QueryFactory.create().addRestriction(
                            RestrictionFactory.eq("creationType", SyncOperationType.KEY)));
        }
        if (oldUserDataSet.getPostIdColumn() == -1 && newUserDataSet.getPostIdColumn() != -1) {
            AuthorityContext.getInstance().getPostController().remove(
                    QueryFactory.create().addRestriction(
                            RestrictionFactory.eq("creationType", SyncOperationType.KEY)));
        }
        if (oldUserDataSet.getRoleIdColumn() == -1 && newUserDataSet.getRoleIdColumn() != -1) {
            // The super-user custom role is kept, just as in cleanupOldData.
            AuthorityContext.getInstance().getCustomRoleController().remove(
                    QueryFactory.create().addRestriction(
                            RestrictionFactory.eq("creationType", SyncOperationType.KEY)).addRestriction(
                    RestrictionFactory.neq("id", "super-user-custom-role")));
        }
    }
}
