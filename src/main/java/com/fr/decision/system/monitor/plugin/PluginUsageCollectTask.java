/*
 * Scheduled analysis task that reports usage for each installed plugin on one node only. Its
 * schedule comes from the cloud center config, with the default of daily at 03:30. Each run walks
 * the plugin manager's contexts, builds one usage map per plugin with PluginUsageCollector, and
 * submits that map as a focus point under a fixed id.
 */
package com.fr.decision.system.monitor.plugin;

import com.fr.analysis.cloud.AnalysisCollectTask;
import com.fr.general.CloudCenter;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;

import java.util.List;
import java.util.Map;

/**
 * 插件采集任务类
 *
 */
public class PluginUsageCollectTask implements AnalysisCollectTask {
    private static final long serialVersionUID = 6780374014728047936L;

    // 定时任务默认时间
    private static final String PLUGIN_USAGE_CRON = "0 30 3 ? * *";
    // 定时任务时间，从分析平台获取
    private static final String CRON = CloudCenter.getInstance().acquireUrlByKind("market.analyze.config.plugin", PLUGIN_USAGE_CRON);
    // 是否多节点任务
    private static final boolean IS_MULTI_NODE_TASK = false;
    // 提交记录使用的id
    private static final String ID = "FR-F5007";
    // 任务名字
    public static final String NAME = "pluginUsage";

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
        List<PluginContext> pluginContexts = PluginManager.getContexts();
        for (PluginContext pluginContext : pluginContexts) {
            Map<String, Object> pluginUsage = new PluginUsageCollector(pluginContext).getPluginUsage();
            // One metric record is submitted per plugin, so with no plugins installed nothing is
            // submitted.
            MetricRegistry.getMetric().submit(FocusPoint.create(ID, "", Original.EMBED, pluginUsage));
        }
    }
}
