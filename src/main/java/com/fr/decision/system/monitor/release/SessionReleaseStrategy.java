/*
 * Walks the report session pool once per release call, killing through the estimate monitor every
 * session that is idle long enough or else holds too many cells, then submits one release focus
 * point with both kill counts and the pool size. checkAtPoint works per request instead: the first
 * checked session over the cell limit gets a limit focus point and stops the request with a
 * MemoryAlarmException. The load status, idle time and cell limit are fixed at construction.
 */
package com.fr.decision.system.monitor.release;

import com.fr.decision.system.monitor.EstimateMonitor;
import com.fr.decision.system.monitor.MemManageFocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.restriction.MemoryAlarmException;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.SessionHelper;
import com.fr.web.core.SessionPoolManager;

import java.util.List;

/**
 * Releases report sessions: those idle for the strategy's time and those holding more cells than
 * its limit are killed, and the release is recorded. At a check point a session past the cell
 * limit is refused.
 */
public class SessionReleaseStrategy implements ReleaseStrategy {

    /**
     * Locale key carried by the exception thrown when a session passes the cell limit.
     */
    private static final String CELL_LIMIT_KEY = "Dec-Memory_Alarm_Cell_Limit";

    private final String loadStatus;
    private final long idleMillis;
    private final int cellLimit;

    public SessionReleaseStrategy(String loadStatus, long idleMillis, int cellLimit) {
        this.loadStatus = loadStatus;
        this.idleMillis = idleMillis;
        this.cellLimit = cellLimit;
    }

    @Override
    public void release() {
        List<SessionProvider> sessions = SessionPoolManager.getSessions();
        // Read once so every session in the pass is measured against the same instant.
        long now = System.currentTimeMillis();
        int killByTime = 0;
        int killByCell = 0;
        for (SessionProvider session : sessions) {
            String id = session.getSessionID();
            // Idle counts from equality: with idleMillis 600000, a session last touched exactly
            // 600000 ms ago is killed by time; the else keeps a session from being counted under
            // both causes.
            if (now - session.getLastAccessTime() >= idleMillis) {
                // A kill returning false adds nothing, so the counts are sessions actually killed.
                killByTime += EstimateMonitor.getInstance().killSession(id) ? 1 : 0;
            } else if (SessionHelper.getCellCount(id) > cellLimit) {
                killByCell += EstimateMonitor.getInstance().killSession(id) ? 1 : 0;
            }
        }
        // The total is the pool size read before the loop, killed sessions included.
        MetricRegistry.getMetric().submit(MemManageFocusPoint.createReleasePointFocus(loadStatus, killByTime, killByCell,
                killByTime + killByCell, sessions.size(), EstimateMonitor.getInstance().getLoadText()));
    }

    /**
     * Each check point is a report session or a session id.
     */
    @Override
    public void checkAtPoint(Object... checkPoints) {
        for (Object point : checkPoints) {
            // Any other point is turned into a string and used as the id; a null point becomes
            // "null".
            String id = point instanceof SessionProvider ? ((SessionProvider) point).getSessionID() : String.valueOf(point);
            int cells = SessionHelper.getCellCount(id);
            // Strictly greater: with a limit of 100000, 100000 cells pass and 100001 are refused.
            if (cells > cellLimit) {
                MetricRegistry.getMetric().submit(MemManageFocusPoint.createLimitPointFocus(id, loadStatus,
                        cells + " cells > " + cellLimit, EstimateMonitor.getInstance().getLoadText()));
                // Throwing ends the loop, so later points are not checked.
                throw new MemoryAlarmException(CELL_LIMIT_KEY);
            }
        }
    }

    @Override
    public String getLoadStatus() {
        return loadStatus;
    }
}
