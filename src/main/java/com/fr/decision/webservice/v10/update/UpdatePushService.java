/*
 * Schedules UpdatePushJob with a cron expression taken from the cloud service and stores the last
 * pushed version in UpdatePushConfig. initPushJob replaces any earlier registration under the same
 * job key, so calling it again reschedules instead of duplicating.
 */
package com.fr.decision.webservice.v10.update;

import com.fr.config.Configuration;
import com.fr.decision.config.UpdatePushConfig;
import com.fr.general.CloudCenter;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.QuartzContext;
import com.fr.scheduler.ScheduleJobManager;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobKey;
import org.quartz.TriggerBuilder;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.HashMap;

public class UpdatePushService {

    private static volatile UpdatePushService instance;
    /**
     * Quartz fields second, minute, hour: fires at 00:00:00 every day; used when the cloud service
     * supplies no cron.
     */
    private static final String DEFAULT_CRON = "0 0 0 * * ?";

    public static UpdatePushService getInstance() {
        if (instance == null) {
            synchronized (UpdatePushService.class) {
                if (instance == null) {
                    instance = new UpdatePushService();
                }
            }
        }
        return instance;
    }

    public void initPushJob() {
        try {
            JobKey jobKey = new JobKey("updatePushTask", "updatePushGroup");
            // An existing job with this key is removed first, because adding a job under a key
            // that already exists would clash.
            if (QuartzContext.getInstance().getScheduler().checkExists(jobKey)) {
                ScheduleJobManager.getInstance().removeJob(jobKey.getName(), jobKey.getGroup());
            }
            TriggerBuilder triggerBuilder = TriggerBuilder.newTrigger();
            triggerBuilder
                    .forJob(jobKey.getName(), jobKey.getGroup())
                    .withIdentity(jobKey.getName(), jobKey.getGroup());
            String cron = CloudCenter.getInstance().acquireUrlByKind("update.push.cron", DEFAULT_CRON);
            CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(cron);
            // After missed fire times, for example while the server was down, the trigger fires
            // once right away and then follows the cron again.
            cronScheduleBuilder.withMisfireHandlingInstructionFireAndProceed();
            triggerBuilder.withSchedule(cronScheduleBuilder);
            ScheduleJobManager.getInstance().addJob(jobKey.getName(), jobKey.getGroup(), "update push job", UpdatePushJob.class, triggerBuilder.build(), new HashMap());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Written through Configurations.update with UpdatePushConfig as target, so the new version is
     * saved as a configuration change.
     */
    public void recordPushVersion(final String version) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                UpdatePushConfig.getInstance().setVersion(version);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{UpdatePushConfig.class};
            }
        });
    }

}
