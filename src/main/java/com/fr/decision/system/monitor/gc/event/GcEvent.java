package com.fr.decision.system.monitor.gc.event;

import com.fr.event.Event;

/**
 * The garbage collections of this JVM, fired with their facts by the GC types.
 */
public enum GcEvent implements Event<GcEventInfo> {
    /**
     * One constant per collection kind. Listeners get the GcEventInfo.
     */
    MINOR_GC,
    MAJOR_GC
}
