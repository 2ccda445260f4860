// Stand-in for the platform's scheduler context: one Quartz 2.3.2 scheduler with the RAM job store.
package com.fr.scheduler;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

import java.util.Properties;

/**
 * Stand-in for the platform's scheduler context: one Quartz scheduler (RAM job store, a small
 * thread pool), made and started on first use.
 */
public class QuartzContext {

    private static final QuartzContext INSTANCE = new QuartzContext();

    private Scheduler scheduler;

    public static QuartzContext getInstance() {
        return INSTANCE;
    }

    public synchronized Scheduler getScheduler() throws SchedulerException {
        if (scheduler == null || scheduler.isShutdown()) {
            Properties properties = new Properties();
            properties.setProperty("org.quartz.scheduler.instanceName", "DecisionScheduler");
            properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
            properties.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
            properties.setProperty("org.quartz.threadPool.threadCount", "5");
            properties.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
            properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            properties.setProperty("org.quartz.jobStore.misfireThreshold", "60000");
            scheduler = new StdSchedulerFactory(properties).getScheduler();
            scheduler.start();
        }
        return scheduler;
    }
}
