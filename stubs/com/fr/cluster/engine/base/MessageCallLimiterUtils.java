// Stand-in for the platform's limiter of how often a message may be sent, per name space.
package com.fr.cluster.engine.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's message call limiter: in each name space, a call is let through when
 * no call was let through within the interval before it.
 */
public class MessageCallLimiterUtils {

    private static final Map<String, Long> LAST_CALLS = new ConcurrentHashMap<String, Long>();

    /**
     * True, and the call is noted, when the name space had no call let through in the last
     * interval; false otherwise.
     */
    public static synchronized boolean callFreqCheck(String nameSpace, TimeUnit unit, long interval) {
        long now = System.currentTimeMillis();
        Long last = LAST_CALLS.get(nameSpace);
        if (last != null && now - last < unit.toMillis(interval)) {
            return false;
        }
        LAST_CALLS.put(nameSpace, now);
        return true;
    }

    /**
     * Forgets the name space's last call, so the next call is let through.
     */
    public static synchronized void resetFreqCheck(String nameSpace, TimeUnit unit, long interval) {
        LAST_CALLS.remove(nameSpace);
    }
}
