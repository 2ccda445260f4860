/*
 * Scheduled task, run on each cluster node, that stores one usage snapshot per run. It takes the
 * newest CPU and memory samples, the live session count, the process id, the online user count and
 * the three request counters from the access context, and submits them as one
 * RealTimeUsageMessage. The default cron fires at second 0 of every minute, and the cloud center
 * config can replace it.
 */
package com.fr.decision.system.monitor.realtime;

import com.fr.analysis.cloud.AnalysisCollectTask;
import com.fr.cluster.ClusterBridge;
import com.fr.decision.system.monitor.EstimateMonitor;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.general.CloudCenter;
import com.fr.general.GeneralUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.web.core.AccessContext;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 实时使用数据采集任务
 *
 */
public class RealTimeUsageCollectTask implements AnalysisCollectTask {

    private static final long serialVersionUID = 7179678442929979621L;

    // 定时任务默认时间
    private static final String REAL_TIME_CRON = "0 * * * * ?";
    // 定时任务时间，从分析平台获取
    private static final String CRON = CloudCenter.getInstance().acquireUrlByKind("market.analyze.config.real", REAL_TIME_CRON);
    // 是否多节点任务
    private static final boolean IS_MULTI_NODE_TASK = true;
    // 任务名字
    public static final String NAME = "realTime";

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
        try {
            // Outside cluster mode the node name is empty, so records from a single server carry
            // an empty node.
            String  node = ClusterBridge.isClusterMode() ? ClusterBridge.getView().getCurrent().getName() : "";
            Map<String, LinkedList<CPUInfo>> realTimeCPUInfo = RealTimeCPUInfo.getInstance().getRealTimeCPUInfo();
            Map<String, LinkedList<MemoryInfo>> realTimeMemoryInfo = RealTimeMemoryInfo.getInstance().getRealTimeMemoryInfo();
            LinkedList<CPUInfo> cpuInfoList = realTimeCPUInfo.get("cpuInfo");
            // 取最新一条
            CPUInfo cpuInfo = cpuInfoList.peekLast();
            LinkedList<MemoryInfo> memoryInfos = realTimeMemoryInfo.get("memoryInfo");
            MemoryInfo memoryInfo = memoryInfos.peekLast();
            // Session
            Map<String, Object> sessionInfo = EstimateMonitor.getInstance().getAllLiveSessionInfo(-1, "");
            // pid
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            // The runtime name is commonly pid@hostname on HotSpot JVMs, so the part before @ is
            // taken as the pid.
            String pid = runtimeMXBean.getName().split("@")[0];
            // online
            Set<String> onlineInfo = SystemService.getInstance().getSystemOnlineUserNames();
            // Any null input skips the whole record rather than submitting partial values.
            if (cpuInfo != null && memoryInfo != null && sessionInfo != null && onlineInfo != null) {
                MetricRegistry.getMetric().submit(
                        RealTimeUsageMessage.build(
                                node,
                                cpuInfo.getCpuRatio(),
                                memoryInfo.getUsedMemory(),
                                GeneralUtils.objectToNumber(sessionInfo.get("length")).longValue(),
                                onlineInfo.size(),
                                pid,
                                AccessContext.getExecutionRequest().get(),
                                AccessContext.getRequest().get(),
                                AccessContext.getSessionRequest().get()
                        )
                );
            }
        } catch (Exception e) {
            // Any failure is logged as a warning and not rethrown, so collect itself never throws.
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
    }
}
