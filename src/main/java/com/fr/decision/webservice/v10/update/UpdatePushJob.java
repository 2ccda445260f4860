/*
 * Quartz job that checks the cloud service for a newer product version and, when one appears,
 * records it and notifies the super role. The job does nothing while update push is switched off
 * in UpdatePushConfig. It is scheduled by UpdatePushService.initPushJob, and the version it
 * records is what later runs compare against, so each new version is announced once.
 */
package com.fr.decision.webservice.v10.update;

import com.fr.cluster.core.ClusterNode;
import com.fr.decision.config.UpdatePushConfig;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.general.CloudCenter;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.basic.version.Version;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.stable.StringUtils;
import org.quartz.JobExecutionContext;

public class UpdatePushJob extends FineScheduleJob {
    @Override
    public void run(JobExecutionContext jobExecutionContext, ClusterNode clusterNode) throws Exception {
        // Checked at every run, so switching push off takes effect without rescheduling.
        if (UpdatePushConfig.getInstance().isOpen()) {
            try {
                String rep = CloudCenter.getInstance().acquireUrlByKind("update.push");
                if (!StringUtils.isEmpty(rep)) {
                    JSONObject jo = new JSONObject(rep);
                    String version = jo.optString("version");
                    // Versions are compared number by number, so "10.0" is newer than "9.0"; a
                    // missing version has no numbers and never counts as newer.
                    if (Version.create(version).compareTo(Version.create(UpdatePushConfig.getInstance().getVersion())) > 0) {
                        // The version is recorded before the message is sent, so if sending
                        // throws, the next run does not announce the same version again.
                        UpdatePushService.getInstance().recordPushVersion(version);
                        MessageService.getInstance().sendMessage2SupperRole(
                                InterProviderFactory.getProvider().getLocText("Dec-Update_Push", new String[]{version}), "update", MessageUrlType.MODULE);
                    }
                }
            } catch (Exception e) {
                // Failures are logged and swallowed so one bad response does not fail the
                // scheduled job.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
