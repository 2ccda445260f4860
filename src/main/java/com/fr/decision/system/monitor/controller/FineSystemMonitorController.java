package com.fr.decision.system.monitor.controller;

import com.fr.decision.system.monitor.EstimateMonitor;
import com.fr.decision.system.monitor.MemManageFocusPoint;
import com.fr.decision.system.monitor.session.LiveSessionBean;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.SessionPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The memory page's view of a cluster node: its memory, its live report sessions, and killing them.
 * The cluster has one node here, so every node id (or none) means this machine.
 */
public class FineSystemMonitorController {

    /**
     * Used to turn the page's minutes into milliseconds.
     */
    private static final long ONE_MINUTE = 60 * 1000L;

    private static final String MANUAL_RELEASE = "manual";

    private static final FineSystemMonitorController INSTANCE = new FineSystemMonitorController();

    public static FineSystemMonitorController getInstance() {
        return INSTANCE;
    }

    /**
     * The heap in use, in percent of the most the JVM may use.
     */
    public double getPercent(String nodeId) {
        return EstimateMonitor.getInstance().getMemoryPercent();
    }

    /**
     * The most memory the JVM may use, in MB.
     */
    public long getMemory(String nodeId) {
        return EstimateMonitor.getInstance().getMemory();
    }

    /**
     * The report sessions idle for at least the minutes whose template or user contains the keyword
     * (any when it is empty), the longest idle first.
     */
    public List<LiveSessionBean> getAllLiveSessionInfo(String nodeId, int timeInterval, String keyword) {
        // One time for every session, so all idle times are measured from the same moment.
        long now = System.currentTimeMillis();
        List<LiveSessionBean> beans = new ArrayList<LiveSessionBean>();
        for (SessionProvider session : SessionPoolManager.getSessions()) {
            LiveSessionBean bean = LiveSessionBean.createLiveSessionBean(session, now);
            // The int is widened to long by the multiplication, so large minute counts do not
            // overflow. For example, 5 minutes is 300,000 ms, and 0 keeps every session. Matching
            // is case-sensitive.
            if (bean.getIdleTime() >= timeInterval * ONE_MINUTE && (StringUtils.isEmpty(keyword)
                    || contains(bean.getName(), keyword) || contains(bean.getUserName(), keyword))) {
                beans.add(bean);
            }
        }
        Collections.sort(beans, new Comparator<LiveSessionBean>() {
            @Override
            public int compare(LiveSessionBean a, LiveSessionBean b) {
                // b is compared before a, which sorts descending. Long.compare avoids the overflow
                // a subtraction could give.
                return Long.compare(b.getIdleTime(), a.getIdleTime());
            }
        });
        return beans;
    }

    private static boolean contains(String text, String keyword) {
        // A session with no name or user never matches a keyword.
        return text != null && text.contains(keyword);
    }

    /**
     * The report sessions killed in the last minutes.
     */
    public int getKillSessionCount(String nodeId, int timeInterval) {
        return EstimateMonitor.getInstance().getKillSessionCount(timeInterval);
    }

    /**
     * Kills the report sessions by hand; the release is recorded and logged with who asked and from
     * where.
     */
    public void killSessionById(String nodeId, String[] sessionIds, String operator, String ip) {
        // Counted before killing, so the record holds both how many sessions there were and how
        // many were killed.
        int all = SessionPoolManager.getSessions().size();
        int killed = 0;
        for (String id : sessionIds) {
            // Only kills that report success are counted. An empty id array still records and logs
            // a release of 0.
            killed += EstimateMonitor.getInstance().killSession(id) ? 1 : 0;
        }
        // The load text is read after the kills.
        MetricRegistry.getMetric().submit(MemManageFocusPoint.createReleasePointFocus(MANUAL_RELEASE, all, killed,
                EstimateMonitor.getInstance().getLoadText()));
        FineLoggerFactory.getLogger().info("{} report sessions killed by {} from {}", killed, operator, ip);
    }
}
