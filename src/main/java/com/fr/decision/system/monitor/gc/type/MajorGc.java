/*
 * Accepts the name "major gc" in any letter case. Its dispatcher labels the event "Full GC", which
 * makes GcLogWriter use its long format, and then fires GcEvent.MAJOR_GC.
 */
package com.fr.decision.system.monitor.gc.type;

import com.fr.decision.system.monitor.gc.event.GcEvent;
import com.fr.decision.system.monitor.gc.event.GcEventInfo;
import com.fr.event.EventDispatcher;
import com.fr.stable.StringUtils;

/**
 * MajorGc监听处理
 */
public class MajorGc extends BaseGcType {
    private static final String MAJOR_GC = "major gc";

    @Override
    public boolean accept(String s) {
        return StringUtils.equalsIgnoreCase(s, MAJOR_GC);
    }

    @Override
    public void dispatcher(GcEventInfo gcEventInfo) {
        gcEventInfo.setGcType("Full GC");
        EventDispatcher.fire(GcEvent.MAJOR_GC, gcEventInfo);
    }
}
