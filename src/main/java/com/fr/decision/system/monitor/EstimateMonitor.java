package com.fr.decision.system.monitor;

import com.fr.decision.config.IntelliReleaseConfig;
import com.fr.decision.system.monitor.gc.load.LoadEvent;
import com.fr.decision.system.monitor.gc.load.LoadLevel;
import com.fr.decision.system.monitor.gc.load.RuntimeMemScoreProvider;
import com.fr.decision.system.monitor.release.ReleaseStrategyFactory;
import com.fr.decision.system.monitor.session.HistorySessionBean;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.SessionPoolManager;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;
import java.util.ArrayList;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Estimates of this node's load: the memory the JVM may use and the live sessions; the report
 * sessions it killed (their count, and per template the history of the closed ones), the memory
 * load level last estimated, the check at points of a report's computation and the memory
 * proposal.
 */
public class EstimateMonitor {

    /**
     * Bytes in one MB, to turn the JVM's byte counts into MB.
     */
    private static final long ONE_MB = 1024L * 1024L;

    private static final EstimateMonitor INSTANCE = new EstimateMonitor();

    /**
     * Session id to creation time in ms; SessionCounter writes it from container threads while
     * requests read it.
     */
    private final Map<String, Long> liveSessions = new ConcurrentHashMap<String, Long>();

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    private static final long ONE_MINUTE = 60 * 1000L;

    /**
     * A release score from which the proposal is more memory (the heap left in use by a major
     * collection is 85/120 of the heap or more).
     */
    private static final int PROPOSAL_SCORE = 85;

    /**
     * The proposed memory leaves the heap in use after a major collection at half of it.
     */
    private static final int HALF_SCORE = 60;

    /**
     * Times in ms of the killed sessions, oldest first; killSession drops those older than a day.
     */
    private final Queue<Long> killTimes = new ConcurrentLinkedQueue<Long>();

    /**
     * Template path to the summary of its closed sessions; not thread safe, so every use
     * synchronizes on it.
     */
    private final Map<String, JSONObject> history = new LinkedHashMap<String, JSONObject>();

    /**
     * Volatile because the load event listener writes it and request threads read it.
     */
    private volatile LoadLevel loadLevel = LoadLevel.NONE;

    private EstimateMonitor() {
        // The instance is made once with the class, so this listener is registered once for the
        // whole process.
        EventDispatcher.listen(LoadEvent.NOTIFICATION, new Listener<LoadLevel>() {
            @Override
            public void on(Event event, LoadLevel level) {
                loadLevel = level;
            }
        });
    }

    public static EstimateMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The most memory the JVM may use, in MB.
     */
    public long getMemory() {
        // Runtime gives Long.MAX_VALUE when the JVM has no limit, which then shows as a very large
        // number of MB.
        return Runtime.getRuntime().maxMemory() / ONE_MB;
    }

    /**
     * The live sessions, newest first: "length" is their number, "items" the ids of those on the
     * page (a negative page size gives all of them) whose id contains the keyword.
     */
    public Map<String, Object> getAllLiveSessionInfo(int pageSize, String keyword) {
        List<Map.Entry<String, Long>> sessions = new ArrayList<Map.Entry<String, Long>>(liveSessions.entrySet());
        // Sorted on a copy, newest creation time first, so the live map is never touched.
        sessions.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, Long> session : sessions) {
            // "length" below counts all live sessions, not only those matching the keyword; a page
            // size of 0 gives no ids.
            if ((keyword == null || session.getKey().contains(keyword)) && (pageSize < 0 || items.size() < pageSize)) {
                items.add(session.getKey());
            }
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("length", sessions.size());
        info.put("items", items);
        return info;
    }

    /**
     * The memory load level last estimated (none before the first major collection).
     */
    public LoadLevel getLoadLevel() {
        return loadLevel;
    }

    /**
     * The heap in use, in percent of the most the JVM may use, to two decimals.
     */
    public double getMemoryPercent() {
        long used = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
        // Example: 1.5 GB used of 4 GB gives 1.5 / 4 * 10000 = 3750, and 3750 / 100 = 37.5
        // percent.
        return Math.round(used * 10000.0 / Runtime.getRuntime().maxMemory()) / 100.0;
    }

    /**
     * The memory load as records show it: the heap in use in percent.
     */
    public String getLoadText() {
        return getMemoryPercent() + "%";
    }

    /**
     * While the intelligent release is on, the strategy of the current load level checks the
     * targets (report sessions or their ids) and stops the work with a MemoryAlarmException.
     */
    public void interruptIfConditionMet(Object... targets) {
        // While the alarm is off nothing is checked and no MemoryAlarmException is thrown.
        if (IntelliReleaseConfig.getInstance().isMemoryAlarmOpen()) {
            ReleaseStrategyFactory.chooseStrategy(loadLevel).checkAtPoint(targets);
        }
    }

    /**
     * Kills the report session: it leaves the session pool, is counted and joins its template's
     * history. Whether there was such a session.
     */
    public boolean killSession(String sessionID) {
        SessionProvider session = SessionPoolManager.closeSession(sessionID);
        // An unknown or already closed id changes neither the kill count nor the history.
        if (session == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        killTimes.add(now);
        // Times are trimmed only when a session is killed, so the queue may hold older ones until
        // the next kill.
        while (!killTimes.isEmpty() && killTimes.peek() < now - ONE_DAY) {
            killTimes.poll();
        }
        int cells = session.getCellCount();
        synchronized (history) {
            JSONObject jo = history.get(session.getRelativePath());
            if (jo == null) {
                jo = new JSONObject().put("name", session.getRelativePath());
                history.put(session.getRelativePath(), jo);
            }
            // optInt and optLong give 0 for a new entry. Example: kills of 100 and 300 cells give
            // count 2, sum 400, average 200 and max 300.
            int count = jo.optInt("closeCount") + 1;
            long sum = jo.optLong("cellSum") + cells;
            // op and userName are those of the latest kill; a session without web context gives an
            // empty user name.
            jo.put("closeCount", count).put("cellSum", sum).put("averageCellSize", (int) (sum / count))
                    .put("maxCellSize", Math.max(cells, jo.optInt("maxCellSize"))).put("op", session.getOp())
                    .put("userName", session.getWebContext() == null ? "" : session.getWebContext().getUserName());
        }
        return true;
    }

    /**
     * The report sessions killed in the last minutes (at most a day back).
     */
    public int getKillSessionCount(int minutes) {
        // The minutes are multiplied as a long, so large spans do not overflow int; a span over a
        // day may still count kills not yet trimmed.
        long since = System.currentTimeMillis() - minutes * ONE_MINUTE;
        int count = 0;
        for (Long time : killTimes) {
            count += time >= since ? 1 : 0;
        }
        return count;
    }

    /**
     * Per template, the report sessions killed since the start.
     */
    public List<HistorySessionBean> getAllHistorySessionInfo() throws Exception {
        List<HistorySessionBean> beans = new ArrayList<HistorySessionBean>();
        // Read under the lock so a concurrent kill cannot change the map during the loop.
        synchronized (history) {
            for (JSONObject jo : history.values()) {
                beans.add(HistorySessionBean.createHistorySessionBean(jo));
            }
        }
        return beans;
    }

    /**
     * The memory proposal: the load status, the load score, the memory (MB) and the memory proposed;
     * more memory when a major collection left 85/120 of the heap or more in use, enough as
     * the heap left in use is then half of it.
     */
    public Map<String, Object> getSystemProposal() {
        int releaseScore = RuntimeMemScoreProvider.getReleasePromoterScore();
        long memory = getMemory();
        boolean more = releaseScore >= PROPOSAL_SCORE;
        // The heap left in use is memory * score / 120; doubling the heap makes that half, hence /
        // 60. Example: 4096 MB at score 90 gives 6144 MB.
        long suggest = more ? memory * releaseScore / HALF_SCORE : memory;
        Map<String, Object> proposal = new HashMap<String, Object>();
        proposal.put("loadStatus", ReleaseStrategyFactory.chooseStrategy(loadLevel).getLoadStatus());
        proposal.put("loadScore", RuntimeMemScoreProvider.getLoadScore());
        proposal.put("memory", memory);
        proposal.put("suggestMemory", suggest);
        proposal.put("proposal", more
                ? InterProviderFactory.getProvider().getLocText("Dec-Memory_Proposal_More", new String[]{String.valueOf(suggest)})
                : InterProviderFactory.getProvider().getLocText("Dec-Memory_Proposal_Enough"));
        return proposal;
    }

    /**
     * Keeps the live HTTP sessions of the web app; the servlet container finds it by its
     * annotation.
     */
    @WebListener
    public static class SessionCounter implements HttpSessionListener {

        @Override
        public void sessionCreated(HttpSessionEvent event) {
            // The creation time in ms gives the newest-first order of the live sessions.
            INSTANCE.liveSessions.put(event.getSession().getId(), System.currentTimeMillis());
        }

        @Override
        public void sessionDestroyed(HttpSessionEvent event) {
            // Removing an id that is not there does nothing.
            INSTANCE.liveSessions.remove(event.getSession().getId());
        }
    }
}
