/*
 * Runs a scheduled user synchronization when the user data set config is switched on. It records
 * progress under the status key "syncUser" so that overlapping runs can detect each other. A run
 * reads that status and gives up if it is DOING. Otherwise it marks DOING, calls the sync service,
 * and sets the keep-other-source-same-data flag in a configuration transaction. It then records
 * SUCCESS with the result, or FAIL with an error response.
 */
package com.fr.decision.webservice.v10.user.sync;

import com.fr.cluster.core.ClusterNode;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.sync.SyncUserStatus;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.user.SyncService;
import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.job.FineScheduleJob;
import org.springframework.http.HttpStatus;
import org.quartz.JobExecutionContext;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

public class SyncUserJob extends FineScheduleJob {

    @Override
    public void run(JobExecutionContext jobExecutionContext, ClusterNode clusterNode) throws Exception {
        if (UserDataSetConfig.getInstance().isTurnOn()) {
            SyncUserStatus previousStatus = DecisionStatusService.syncUserProcessService().get("syncUser");

            // skip this run while a previous sync is still in progress
            if (previousStatus != null && previousStatus.getStatus() == SyncUserStatus.Status.DOING) {
                FineLoggerFactory.getLogger().error("already exist sync user job, please increase your sync rate and wait");
                return;
            }

            // Marked before the sync starts so that a run triggered meanwhile sees DOING at the
            // check above.
            storeSyncResult(SyncUserStatus.Status.DOING, null);
            SyncResultData resultData;
            try {
                resultData = SyncService.getInstance().synchronize();
                // The flag is set only after synchronize returns normally; if this update throws,
                // the generic handler below records FAIL even though the sync itself finished.
                Configurations.update(new WorkerAdaptor(UserDataSetConfig.class) {
                    @Override
                    public void run() {
                        UserDataSetConfig.getInstance().setKeepOtherSourceSameData(true);
                    }
                });
            } catch (IntelligenceRuntimeException e) {
                storeSyncResult(SyncUserStatus.Status.FAIL, Response.error(e.errorCode(), e.getMessage()));
                return;
            } catch (Exception e) {
                // Other failures are reported with code "500" and the full stack trace text as the
                // message.
                Response response = Response.error(String.valueOf(HttpStatus.INTERNAL_SERVER_ERROR.value()),
                        WebServiceUtils.getStackTraceInfo(e));
                storeSyncResult(SyncUserStatus.Status.FAIL, response);
                return;
            }

            storeSyncResult(SyncUserStatus.Status.SUCCESS, Response.ok(resultData));
        }
    }

    /**
     * Overwrites the shared "syncUser" entry on each call; the third argument, 24*60*60*1000 =
     * 86,400,000, is one day counted in milliseconds.
     */
    private void storeSyncResult(SyncUserStatus.Status status, Response data) throws Exception {
        DecisionStatusService.syncUserProcessService().put("syncUser",
                new SyncUserStatus().status(status).resultData(data), 24 * 60 * 60 * 1000);
    }
}
