/*
 * Scheduled cluster job that runs the file server health check. SCHEDULE_JOB bundles this class
 * with its name, group, description and timing, and each run builds a new monitor and calls
 * monitorSelf.
 */
package com.fr.decision.fileserver.monitor;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.assist.monitor.ClusterMonitor;
import com.fr.cluster.engine.assist.monitor.ClusterScheduleJob;
import com.fr.scheduler.job.FineScheduleJob;
import org.quartz.JobExecutionContext;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FileServerHealthMonitorJob extends FineScheduleJob {

    private static final String JOB_NAME = "fileServerCrash";

    private static final String JOB_GROUP = "health";

    private static final String JOB_DESCRIPTION = "validate file server status";

    /**
     * Scheduled from the current time with a 3-second timing value; the job class given here is
     * the one whose run method executes.
     */
    public static final ClusterScheduleJob SCHEDULE_JOB = ClusterScheduleJob.create(JOB_NAME, JOB_GROUP, JOB_DESCRIPTION
            , new Date(), 3, TimeUnit.SECONDS,
            FileServerHealthMonitorJob.class);

    @Override
    public void run(JobExecutionContext context, ClusterNode node) {
        // A fresh monitor on each run carries no state over from earlier runs; only the limiter
        // namespace links successive checks.
        ClusterMonitor monitor = new FileServerHealthMonitor();
        monitor.monitorSelf();
    }
}
