// Stand-in for the platform's schedule job manager; hands on to Quartz.
package com.fr.scheduler;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Trigger;

import java.util.Map;

/**
 * Stand-in for the platform's schedule job manager: adds and removes Quartz jobs.
 */
public class ScheduleJobManager {

    private static final ScheduleJobManager INSTANCE = new ScheduleJobManager();

    public static ScheduleJobManager getInstance() {
        return INSTANCE;
    }

    public void addJob(String name, String group, String description, Class<? extends Job> jobClass, Trigger trigger,
                       Map<String, Object> param) throws Exception {
        JobDetail detail = JobBuilder.newJob(jobClass).withIdentity(name, group).withDescription(description)
                .usingJobData(new JobDataMap(param)).build();
        QuartzContext.getInstance().getScheduler().scheduleJob(detail, trigger);
    }

    public void removeJob(String name, String group) throws Exception {
        QuartzContext.getInstance().getScheduler().deleteJob(new JobKey(name, group));
    }
}
