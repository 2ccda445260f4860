// Stand-in for the platform's scheduler context; hands on to Quartz (RAM job store).
package com.fr.scheduler;

import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import java.util.Properties;

/**
 * Stand-in for the platform's scheduler context: one Quartz scheduler with a RAM job store,
 * started on first use.
 */
public class QuartzContext {

    private static final QuartzContext INSTANCE = new QuartzContext();

    private volatile Scheduler scheduler;

    public static QuartzContext getInstance() {
        return INSTANCE;
    }

    public synchronized Scheduler getScheduler() throws Exception {
        if (scheduler == null) {
            Properties properties = new Properties();
            properties.setProperty("org.quartz.scheduler.instanceName", "decision");
            properties.setProperty("org.quartz.threadPool.threadCount", "4");
            properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
            scheduler = new StdSchedulerFactory(properties).getScheduler();
            scheduler.start();
        }
        return scheduler;
    }
}
