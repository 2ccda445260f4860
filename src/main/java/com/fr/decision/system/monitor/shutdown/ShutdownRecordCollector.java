/*
 * Packages one shutdown record (node, pid, start time, uptime and signal name) into a map. The
 * record is submitted to the metric registry as an embedded focus point under a fixed id.
 */
package com.fr.decision.system.monitor.shutdown;

import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;

import java.util.HashMap;
import java.util.Map;

public class ShutdownRecordCollector {
    private static final String ID = "FR-F5002";
    private static final String NODE = "node";
    private static final String PID = "pid";
    private static final String START_TIME = "startTime";
    private static final String UP_TIME = "upTime";
    private static final String SIGNAL_NAME = "signalName";

    private String node;
    private String pid;
    private long startTime;
    private long upTime;
    private String signalName;

    public ShutdownRecordCollector(String node, String pid, long startTime, long upTime, String signalName) {
        this.node = node;
        this.pid = pid;
        this.startTime = startTime;
        // Uptime is -1 when the record comes from the out-of-memory path rather than a written
        // shutdown file.
        this.upTime = upTime;
        this.signalName = signalName;
    }

    public void collect() {
        // The map keys match the attribute names in the ShutdownRecordMessage metamodel: node,
        // pid, startTime, upTime and signalName.
        Map<String, Object> shutdownRecord = new HashMap<String, Object>();
        shutdownRecord.put(NODE, node);
        shutdownRecord.put(PID, pid);
        shutdownRecord.put(START_TIME, startTime);
        shutdownRecord.put(UP_TIME, upTime);
        shutdownRecord.put(SIGNAL_NAME, signalName);
        MetricRegistry.getMetric().submit(FocusPoint.create(ID, "", Original.EMBED, shutdownRecord));
    }

}
