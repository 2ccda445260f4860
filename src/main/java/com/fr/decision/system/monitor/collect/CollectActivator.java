/*
 * Brings up this node's usage collection through start, which runs a fixed sequence of steps.
 * First it registers the record classes with MetricRegistry and adds the converters that turn
 * focus points into records. Then it starts the real-time sampler and registers the collect and
 * export tasks with CloudAnalysisManager. Last it runs ShutdownAnalyze and schedules the file
 * server health job. Each step except the sampler start has its own try, so an exception there is
 * logged and the following steps still run.
 */
package com.fr.decision.system.monitor.collect;

import com.fr.analysis.cloud.CloudAnalysisManager;
import com.fr.decision.fileserver.FineFileServer;
import com.fr.decision.fileserver.monitor.FileServerHealthMonitorJob;
import com.fr.decision.log.ExecuteMessage;
import com.fr.decision.log.analysis.ExecuteMessageExportTask;
import com.fr.decision.log.analysis.ExecuteSqlMessageExportTask;
import com.fr.decision.system.monitor.container.ContainerMessage;
import com.fr.decision.system.monitor.container.ContainerMessageCollectTask;
import com.fr.decision.system.monitor.gc.log.GcInfoMessage;
import com.fr.decision.system.monitor.gc.task.GCRecordExportTask;
import com.fr.decision.system.monitor.plugin.PluginUsageCollectTask;
import com.fr.decision.system.monitor.plugin.PluginUsageMessage;
import com.fr.decision.system.monitor.realtime.RealTimeUsageCollectTask;
import com.fr.decision.system.monitor.realtime.RealTimeUsageExportTask;
import com.fr.decision.system.monitor.realtime.RealTimeUsageMessage;
import com.fr.decision.system.monitor.realtime.RealTimeUsageSampler;
import com.fr.decision.system.monitor.shutdown.ShutdownAnalyze;
import com.fr.decision.system.monitor.shutdown.ShutdownRecordMessage;
import com.fr.general.GeneralUtils;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.TemplateSQLMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Starts the usage collection of this node: the metrics store's record kinds, the CPU and memory
 * sampler, every collect and export task, the analysis of the previous run's end (which also
 * makes this run's end be recorded) and the file server health job.
 */
public class CollectActivator {

    /**
     * SHUTDOWN_ID and the two ids below are the keys addConverters registers its converters under;
     * a focus point submitted with one of them is also kept as the matching record kind.
     */
    private static final String SHUTDOWN_ID = "FR-F5002";

    private static final String CONTAINER_ID = "FR-F5003";

    private static final String PLUGIN_USAGE_ID = "FR-F5007";

    /**
     * Created eagerly with the class, so getInstance always returns the same object.
     */
    private static final CollectActivator INSTANCE = new CollectActivator();

    public static CollectActivator getInstance() {
        return INSTANCE;
    }

    /**
     * Starts everything; a part that fails is logged and the others still start.
     */
    public void start() {
        try {
            // These sit in the same try as addConverters, so if registration throws, no converter
            // is added either.
            MetricRegistry.register(ContainerMessage.class, PluginUsageMessage.class, ShutdownRecordMessage.class,
                    RealTimeUsageMessage.class, GcInfoMessage.class, ExecuteMessage.class, TemplateSQLMessage.class);
            addConverters();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("metrics store not started: " + e.getMessage(), e);
        }
        RealTimeUsageSampler.getInstance().start();
        try {
            // If one registration throws, the registrations after it in this block are skipped,
            // while the shutdown analysis and health job below still run.
            CloudAnalysisManager.registerCollectTask(new ContainerMessageCollectTask());
            CloudAnalysisManager.registerCollectTask(new PluginUsageCollectTask());
            CloudAnalysisManager.registerCollectTask(new RealTimeUsageCollectTask());
            CloudAnalysisManager.registerExportTask(new RealTimeUsageExportTask());
            CloudAnalysisManager.registerExportTask(new GCRecordExportTask());
            CloudAnalysisManager.registerExportTask(new ExecuteMessageExportTask());
            CloudAnalysisManager.registerExportTask(new ExecuteSqlMessageExportTask());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("analysis tasks not scheduled: " + e.getMessage(), e);
        }
        try {
            // A new ShutdownAnalyze is created on every call to start.
            new ShutdownAnalyze().start();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("shutdown analysis failed: " + e.getMessage(), e);
        }
        try {
            // The returned instance is discarded; the call only makes sure the file server
            // singleton has been obtained before its health job is scheduled.
            FineFileServer.getInstance();
            FileServerHealthMonitorJob.SCHEDULE_JOB.schedule();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("file server health job not scheduled: " + e.getMessage(), e);
        }
    }

    /**
     * The focus points of a shutdown, of the container facts and of a plug-in's usage are also
     * kept as records of their own kinds; the container facts as one record per fact.
     */
    private void addConverters() {
        MetricRegistry.addConverter(SHUTDOWN_ID, new MetricRegistry.Converter() {
            @Override
            public List<?> convert(FocusPoint point) {
                // One shutdown focus point becomes exactly one record.
                return Collections.singletonList(ShutdownRecordMessage.build(point.getValues()));
            }
        });
        MetricRegistry.addConverter(PLUGIN_USAGE_ID, new MetricRegistry.Converter() {
            @Override
            public List<?> convert(FocusPoint point) {
                return Collections.singletonList(PluginUsageMessage.build(point.getValues()));
            }
        });
        MetricRegistry.addConverter(CONTAINER_ID, new MetricRegistry.Converter() {
            @Override
            public List<?> convert(FocusPoint point) {
                // The node value is read once and repeated on every record. For values {node=n1,
                // cpu=8, os=linux}, this builds (n1, cpu, "8") and (n1, os, "linux"), in the map's
                // iteration order. A point whose only value is node gives an empty list.
                String node = GeneralUtils.objectToString(point.getValues().get("node"));
                List<ContainerMessage> messages = new ArrayList<ContainerMessage>();
                for (Map.Entry<String, Object> fact : point.getValues().entrySet()) {
                    if (!"node".equals(fact.getKey())) {
                        messages.add(ContainerMessage.build(node, fact.getKey(), GeneralUtils.objectToString(fact.getValue())));
                    }
                }
                return messages;
            }
        });
    }
}
