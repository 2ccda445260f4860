package com.fr.decision.system.monitor.gc.event;

import com.sun.management.GcInfo;

/**
 * One garbage collection as the JVM told it: the collector's facts, the cause, the kind shown in
 * the GC log ("GC" or "Full GC", set by the GC type) and the JVM's start time, to which the
 * collection's own times are relative.
 */
public class GcEventInfo {

    /**
     * Its times are milliseconds since the JVM started. Add startTime to get epoch time, for
     * example 1,000,000 plus 5,000 gives 1,005,000.
     */
    private final GcInfo gcInfo;
    private final String gcCause;
    private final long startTime;
    /**
     * Not final: the GC type sets it after construction, and it is null until then.
     */
    private String gcType;

    public GcEventInfo(GcInfo gcInfo, String gcCause, long startTime) {
        this.gcInfo = gcInfo;
        this.gcCause = gcCause;
        this.startTime = startTime;
    }

    public GcInfo getGcInfo() {
        return gcInfo;
    }

    public String getGcCause() {
        return gcCause;
    }

    /**
     * The JVM's start, in milliseconds since the epoch.
     */
    public long getStartTime() {
        return startTime;
    }

    public String getGcType() {
        return gcType;
    }

    public void setGcType(String gcType) {
        this.gcType = gcType;
    }
}
