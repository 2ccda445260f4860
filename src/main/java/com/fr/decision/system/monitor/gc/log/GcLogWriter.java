/*
 * Turns one garbage-collection event into a metric record and a line in the GC log. record drives
 * it in a fixed order. recordBasicInfo builds the message from the event's absolute start, type,
 * cause and duration plus this process's pid and node name. recordHeapValue sums memory pools into
 * young, old, heap and metaspace sizes in KB and writes a HotSpot-style line. recordExtraInfo adds
 * load scores, pid, timestamp and node. The message is submitted and the line is then logged at
 * fatal, log4j's highest level.
 */
package com.fr.decision.system.monitor.gc.log;

import com.fr.cluster.ClusterBridge;
import com.fr.decision.system.monitor.gc.event.GcEventInfo;
import com.fr.decision.system.monitor.gc.load.RuntimeMemScoreProvider;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import com.sun.management.GcInfo;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.Map;

/**
 * 将 GC 事件写入 GC 日志并提交指标记录
 */
public class GcLogWriter {

    /**
     * Bytes-to-KB divisor; each size is integer-divided by it, so 1,536 bytes becomes 1 KB.
     */
    private static final long ONE_KB = 1024L;
    /**
     * Milliseconds-to-seconds divisor; as a double it turns 250 ms into 0.25 rather than 0.
     */
    private static final double MILLISECOND = 1000D;
    /**
     * Process id shared by every record, fixed once at class load; it stays empty if the lookup
     * fails.
     */
    private static final String PID;
    /**
     * Type label that selects the long line format with old gen and metaspace; MajorGc sets
     * exactly this string on its events.
     */
    private static final String FULL_GC = "Full GC";
    /**
     * Current cluster node name, or empty outside cluster mode; read once at class load, so a
     * later change of mode is not seen.
     */
    private static final String CLUSTER_NODE_NAME;


    /**
     * Logger writing to the dedicated daily GC file built by GcLogger.
     */
    private static Logger logger = GcLogger.getInstance();
    /**
     * Joda formatters are immutable, so one shared instance serves concurrent calls.
     */
    private static DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");


    static {
        String temppid = "";
        try {
            String name =  ManagementFactory.getRuntimeMXBean().getName();
            // Keeps the part of the runtime name before the first '@'; a name without '@' is used
            // whole.
            temppid = name.split("@")[0];
        } catch (Exception e) {
            // A failure is only logged, so records carry an empty pid rather than stopping class
            // loading.
            FineLoggerFactory.getLogger().error("Get pid failed. {}", e.getMessage());
        }
        PID = temppid;
        CLUSTER_NODE_NAME = ClusterBridge.isClusterMode() ? ClusterBridge.getView().getCurrent().getName() : "";
    }

    /**
     * The message has to be filled by recordHeapValue and recordExtraInfo before it is submitted,
     * or the metric record would lack sizes and scores.
     */
    public static void record(GcEventInfo gcEventInfo) {
        StringBuilder gcRecord = new StringBuilder();
        GcInfoMessage gcInfoMessage = recordBasicInfo(gcEventInfo);
        recordHeapValue(gcRecord, gcInfoMessage, gcEventInfo.getGcInfo());
        recordExtraInfo(gcRecord, gcInfoMessage);

        MetricRegistry.getMetric().submit(gcInfoMessage);

        logger.fatal(gcRecord.toString());
    }

    /**
     * Creates the message that the two later steps fill; it holds no heap values yet.
     */
    private static GcInfoMessage recordBasicInfo(GcEventInfo gcEventInfo) {
        GcInfo gcInfo = gcEventInfo.getGcInfo();

        String gcType = gcEventInfo.getGcType();
        String gcCause = gcEventInfo.getGcCause();

        // 该Gc事件开始的绝对时间
        long startTime = gcEventInfo.getStartTime();
        // 此Gc事件真实开始的时间
        long startTimeStamp = startTime + gcInfo.getStartTime();

        // GcInfo's start is milliseconds since JVM start, so it is added to the event's base time:
        // a base of 1,000,000 and a GcInfo start of 5,000 give 1,005,000.
        return GcInfoMessage.build(startTimeStamp, gcType, PID, CLUSTER_NODE_NAME, gcCause, gcInfo.getDuration());
    }

    private static void recordHeapValue(StringBuilder gcRecord, GcInfoMessage gcInfoMessage, GcInfo gcInfo) {
        // The line opens with the absolute start formatted with zone offset, followed by seconds
        // since JVM start, e.g. 5,000 ms prints as 5.0.
        gcRecord.append(format.print(gcInfoMessage.getGcStartTime()));

        // JVM 真实的 gc 开始时间
        gcRecord.append(": ").append(gcInfo.getStartTime() / MILLISECOND).append(": ");

        Map<String, MemoryUsage> beforeUsageMap = gcInfo.getMemoryUsageBeforeGc();
        Map<String, MemoryUsage> afterUsageMap = gcInfo.getMemoryUsageAfterGc();
        // { beforeUsed, beforeCommitted, afterUsed, afterCommitted }
        long[] young = new long[4];
        long[] old = new long[4];
        long[] metaspace = new long[4];

        // Pools are taken from the after-GC map and looked up by the same name in the before-GC
        // map; names matching none of the four substrings, such as code cache, are skipped.
        for (Map.Entry<String, MemoryUsage> entry : afterUsageMap.entrySet()) {
            String name = entry.getKey();

            MemoryUsage afterUsage = entry.getValue();
            MemoryUsage beforeUsage = beforeUsageMap.get(name);

            // Names are matched case-insensitively by substring, so eden and survivor pools of any
            // collector both add into the young totals.
            if (name.toLowerCase().contains("eden space")) {
                young[0] += beforeUsage.getUsed();
                young[1] += beforeUsage.getCommitted();
                young[2] += afterUsage.getUsed();
                young[3] += afterUsage.getCommitted();
            } else if (name.toLowerCase().contains("survivor space")) {
                young[0] += beforeUsage.getUsed();
                young[1] += beforeUsage.getCommitted();
                young[2] += afterUsage.getUsed();
                young[3] += afterUsage.getCommitted();
            } else if (name.toLowerCase().contains("old gen")) {
                // Old gen and metaspace are assigned rather than summed, so if several pools
                // match, the last one iterated wins.
                old[0] = beforeUsage.getUsed();
                old[1] = beforeUsage.getCommitted();
                old[2] = afterUsage.getUsed();
                old[3] = afterUsage.getCommitted();
            } else if (name.toLowerCase().contains("metaspace")) {
                metaspace[0] = beforeUsage.getUsed();
                metaspace[1] = beforeUsage.getCommitted();
                metaspace[2] = afterUsage.getUsed();
                metaspace[3] = afterUsage.getCommitted();
            }
        }
        // Each figure is divided separately, so KB values are truncated independently.
        gcInfoMessage.setYoungBeforeUsed(young[0] / ONE_KB);
        gcInfoMessage.setYoungBeforeCommitted(young[1] / ONE_KB);
        gcInfoMessage.setYoungAfterUsed(young[2] / ONE_KB);
        gcInfoMessage.setYoungAfterCommitted(young[3] / ONE_KB);

        gcInfoMessage.setOldBeforeUsed(old[0] / ONE_KB);
        gcInfoMessage.setOldBeforeCommitted(old[1] / ONE_KB);
        gcInfoMessage.setOldAfterUsed(old[2] / ONE_KB);
        gcInfoMessage.setOldAfterCommitted(old[3] / ONE_KB);

        // Heap is young plus old only, summed in bytes before dividing: young 600 and old 600
        // bytes give 0 KB each but a heap of 1 KB.
        gcInfoMessage.setHeapBeforeUsed((young[0] + old[0]) / ONE_KB);
        gcInfoMessage.setHeapBeforeCommitted((young[1] + old[1]) / ONE_KB);
        gcInfoMessage.setHeapAfterUsed((young[2] + old[2]) / ONE_KB);
        gcInfoMessage.setHeapAfterCommitted((young[3] + old[3]) / ONE_KB);

        gcInfoMessage.setMetaspaceBeforeUsed(metaspace[0] / ONE_KB);
        gcInfoMessage.setMetaspaceBeforeCommitted(metaspace[1] / ONE_KB);
        gcInfoMessage.setMetaspaceAfterUsed(metaspace[2] / ONE_KB);
        gcInfoMessage.setMetaspaceAfterCommitted(metaspace[3] / ONE_KB);

        // The young section is always labeled PSYoungGen, whatever collector produced the pools.
        gcRecord.append("[").append(gcInfoMessage.getGcType()).append(" (").append(gcInfoMessage.getGcCause()).
                append(") ").append("[PSYoungGen: ").append(gcInfoMessage.getYoungBeforeUsed()).append("K->").
                append(gcInfoMessage.getYoungAfterUsed()).append("K(").append(gcInfoMessage.getYoungAfterCommitted()).
                append("K)] ");

        // Full GC lines add old gen, total heap and metaspace; other types show only young and
        // total heap.
        if (StringUtils.equals(FULL_GC, gcInfoMessage.getGcType())) {
            gcRecord.append("[ParOldGen: ").
                    append(gcInfoMessage.getOldBeforeUsed()).append("K->").append(gcInfoMessage.getOldAfterUsed()).
                    append("K(").append(gcInfoMessage.getOldAfterCommitted()).append("K)] ").append(gcInfoMessage.getHeapBeforeUsed()).
                    append("K->").append(gcInfoMessage.getHeapAfterUsed()).append("K(").append(gcInfoMessage.getHeapAfterCommitted()).
                    append("K), ").append("[Metaspace: ").append(gcInfoMessage.getMetaspaceBeforeUsed()).
                    append("K->").append(gcInfoMessage.getMetaspaceAfterUsed()).append("K(").
                    append(gcInfoMessage.getMetaspaceAfterCommitted()).append("K)], ");
        } else {
            gcRecord.append(gcInfoMessage.getHeapBeforeUsed()).append("K->").append(gcInfoMessage.getHeapAfterUsed()).
                    append("K(").append(gcInfoMessage.getHeapAfterCommitted()).append("K), ");
        }

        // The same duration is written as the pause time and again as the real time.
        gcRecord.append(gcInfoMessage.getDuration() / MILLISECOND).append(" secs] ");
        gcRecord.append("[Times: real=").append(gcInfoMessage.getDuration()/ MILLISECOND).append(" secs] ");
    }

    /**
     * Scores come from RuntimeMemScoreProvider at the moment of logging, not at the time the
     * collection ran.
     */
    private static void recordExtraInfo(StringBuilder gcRecord, GcInfoMessage gcInfoMessage) {
        /** 服务相关信息  **/
        gcInfoMessage.setLoadScore(RuntimeMemScoreProvider.getLoadScore());
        gcInfoMessage.setBalancePromoterScore(RuntimeMemScoreProvider.getBalancePromoterScore());
        gcInfoMessage.setReleasePromoterScore(RuntimeMemScoreProvider.getReleasePromoterScore());
        // The timestamp is the raw absolute start in milliseconds, the same value formatted at the
        // start of the line.
        gcRecord.append("[pid: ").append(gcInfoMessage.getPid()).append("] [timestamp: ").
                append(gcInfoMessage.getGcStartTime()).append("] ");

        /** 记录节点信息 **/
        gcRecord.append("[node: ").append(gcInfoMessage.getNode()).append("]");
    }

}
