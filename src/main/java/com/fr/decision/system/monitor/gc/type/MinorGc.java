/*
 * Accepts the name "minor gc" in any letter case. Its dispatcher labels the event "GC", which
 * gives the short GcLogWriter format without old gen and metaspace, then fires GcEvent.MINOR_GC.
 */
package com.fr.decision.system.monitor.gc.type;

import com.fr.decision.system.monitor.gc.event.GcEvent;
import com.fr.decision.system.monitor.gc.event.GcEventInfo;
import com.fr.event.EventDispatcher;
import com.fr.stable.StringUtils;

/**
 * MinorGc监听处理
 */
public class MinorGc extends BaseGcType {
    private static final String MINOR_GC = "minor gc";

    @Override
    public boolean accept(String s) {
        return StringUtils.equalsIgnoreCase(s, MINOR_GC);
    }

    @Override
    public void dispatcher(GcEventInfo gcEventInfo) {
        gcEventInfo.setGcType("GC");
        EventDispatcher.fire(GcEvent.MINOR_GC, gcEventInfo);
    }
}
