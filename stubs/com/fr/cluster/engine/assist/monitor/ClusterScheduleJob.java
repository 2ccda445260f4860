// Stand-in for the platform's description of a repeating monitor job, scheduled through the
// scheduler stand-in (Quartz).
package com.fr.cluster.engine.assist.monitor;

import com.fr.scheduler.ScheduleJobManager;
import com.fr.scheduler.job.FineScheduleJob;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a repeating monitor job: a job class run from a start time on, every interval.
 */
public class ClusterScheduleJob {

    private final String name;

    private final String group;

    private final String description;

    private final Date start;

    private final long interval;

    private final TimeUnit unit;

    private final Class<? extends FineScheduleJob> jobClass;

    private ClusterScheduleJob(String name, String group, String description, Date start, long interval,
                               TimeUnit unit, Class<? extends FineScheduleJob> jobClass) {
        this.name = name;
        this.group = group;
        this.description = description;
        this.start = start;
        this.interval = interval;
        this.unit = unit;
        this.jobClass = jobClass;
    }

    public static ClusterScheduleJob create(String name, String group, String description, Date start, long interval,
                                            TimeUnit unit, Class<? extends FineScheduleJob> jobClass) {
        return new ClusterScheduleJob(name, group, description, start, interval, unit, jobClass);
    }

    /**
     * Puts the job in the scheduler (replacing one of the same name): first run at the start time,
     * or now when that has passed, then every interval.
     */
    public void schedule() throws Exception {
        Date first = start.before(new Date()) ? new Date() : start;
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(name, group).startAt(first)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withIntervalInMilliseconds(Math.max(1L, unit.toMillis(interval))).repeatForever()
                        .withMisfireHandlingInstructionNextWithRemainingCount())
                .build();
        ScheduleJobManager.getInstance().removeJob(name, group);
        ScheduleJobManager.getInstance().addJob(name, group, description, jobClass, trigger, new HashMap<String, Object>());
    }
}
