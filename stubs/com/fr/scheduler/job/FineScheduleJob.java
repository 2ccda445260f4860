// Stand-in for the platform's schedule job base; a Quartz job run on this node.
package com.fr.scheduler.job;

import com.fr.cluster.core.ClusterNode;
import com.fr.log.FineLoggerFactory;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Stand-in for the platform's schedule job: a Quartz job run on this machine's node.
 */
public abstract class FineScheduleJob implements Job {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            run(context, ClusterNode.LOCAL);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new JobExecutionException(e);
        }
    }

    public abstract void run(JobExecutionContext context, ClusterNode node) throws Exception;
}
