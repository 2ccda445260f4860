package com.fr.decision.system.monitor.gc.load;

import com.fr.event.Event;

/**
 * The memory load level estimated after a major garbage collection.
 */
public enum LoadEvent implements Event<LoadLevel> {
    /**
     * The only event; its payload is the LoadLevel.
     */
    NOTIFICATION
}
