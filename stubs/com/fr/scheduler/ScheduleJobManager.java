// Stand-in for the platform's schedule job manager: adds and removes Quartz jobs.
package com.fr.scheduler;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;

import java.util.Map;

/**
 * Stand-in for the platform's schedule job manager: a job is a Quartz job class with its data,
 * fired by the trigger given, in the scheduler of {@link QuartzContext}.
 */
public class ScheduleJobManager {

    private static final ScheduleJobManager INSTANCE = new ScheduleJobManager();

    public static ScheduleJobManager getInstance() {
        return INSTANCE;
    }

    /**
     * Schedules the job class under the name and group, with the map as its job data.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void addJob(String name, String group, String description, Class<? extends Job> jobClass, Trigger trigger,
                       Map param) throws Exception {
        JobDetail detail = JobBuilder.newJob(jobClass).withIdentity(name, group).withDescription(description)
                .usingJobData(new JobDataMap(param == null ? new java.util.HashMap() : param)).build();
        Trigger bound = trigger.getJobKey() == null || !trigger.getJobKey().equals(detail.getKey())
                ? trigger.getTriggerBuilder().forJob(detail).build() : trigger;
        QuartzContext.getInstance().getScheduler().scheduleJob(detail, bound);
    }

    /**
     * Removes the job and its triggers; nothing happens when there is no such job.
     */
    public void removeJob(String name, String group) throws Exception {
        Scheduler scheduler = QuartzContext.getInstance().getScheduler();
        JobKey key = new JobKey(name, group);
        if (scheduler.checkExists(key)) {
            scheduler.deleteJob(key);
        }
    }
}
