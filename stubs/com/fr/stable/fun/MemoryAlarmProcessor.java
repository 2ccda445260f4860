// Stand-in for the platform's memory alarm extension point: the request check run while memory is short.
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the platform's memory alarm extension point: the check run on a request while memory
 * is short, and the check run at points of a report's computation.
 */
public interface MemoryAlarmProcessor extends Immutable {

    String MARK_STRING = "MemoryAlarmProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * Stops the work in hand (by an exception) when the memory state asks for it.
     */
    void interruptIfConditionMet(Object... targets);

    /**
     * Whether the check has answered the request itself (so it must not go on).
     */
    boolean doSessionCheck(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
