/*
 * Runs on a cron schedule as an analysis task. Each run gathers host and container details through
 * a new ContainerMessageCollector and submits them as one metric focus point under ID FR-F5003.
 */
package com.fr.decision.system.monitor.container;

import com.fr.analysis.cloud.AnalysisCollectTask;
import com.fr.general.CloudCenter;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;

import java.util.Map;

public class ContainerMessageCollectTask implements AnalysisCollectTask {
    private static final long serialVersionUID = 8889167487749694951L;
    private static final String CONTAINER_CRON = "0 30 3 ? * *";
    /**
     * Looks up the schedule from the cloud center by config key, using CONTAINER_CRON as the
     * fallback. In second, minute, hour order that fallback means 03:30:00 every day.
     */
    private static final String CRON = CloudCenter.getInstance().acquireUrlByKind("market.analyze.config.ctr", CONTAINER_CRON);
    private static final boolean IS_MULTI_NODE_TASK = true;
    private static final String ID = "FR-F5003";

    public static final String NAME = "containerMessage";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getCron() {
        return CRON;
    }

    @Override
    public boolean isMultiNodeTask() {
        return IS_MULTI_NODE_TASK;
    }

    @Override
    public void collect() {
        // A new collector per run means every field is probed afresh, since a collector caches
        // only within its own instance.
        Map<String, Object> containerMessage = new ContainerMessageCollector().getContainerMessage();
        MetricRegistry.getMetric().submit(
                FocusPoint.create(ID, "", Original.EMBED, containerMessage)
        );
    }
}
