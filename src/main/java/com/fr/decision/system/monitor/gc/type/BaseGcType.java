/*
 * Base for GC kinds: accept matches a kind name and rejects every name by default, and dispatcher
 * handles matched events.
 */
package com.fr.decision.system.monitor.gc.type;

import com.fr.decision.system.monitor.gc.event.GcEventInfo;
import com.fr.stable.Filter;

public abstract class BaseGcType implements Filter<String> {
    @Override
    public boolean accept(String s) {
        return false;
    }

    public abstract void dispatcher(GcEventInfo gcEventInfo);
}
