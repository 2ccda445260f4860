package com.fr.decision.system.monitor;

import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Estimates of this node's load: the memory the JVM may use and the live sessions.
 */
public class EstimateMonitor {

    private static final long ONE_MB = 1024L * 1024L;

    private static final EstimateMonitor INSTANCE = new EstimateMonitor();

    private final Map<String, Long> liveSessions = new ConcurrentHashMap<String, Long>();

    public static EstimateMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The most memory the JVM may use, in MB.
     */
    public long getMemory() {
        return Runtime.getRuntime().maxMemory() / ONE_MB;
    }

    /**
     * The live sessions, newest first: "length" is their number, "items" the ids of those on the
     * page (a negative page size gives all of them) whose id contains the keyword.
     */
    public Map<String, Object> getAllLiveSessionInfo(int pageSize, String keyword) {
        List<Map.Entry<String, Long>> sessions = new ArrayList<Map.Entry<String, Long>>(liveSessions.entrySet());
        sessions.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, Long> session : sessions) {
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
     * Keeps the live HTTP sessions of the web app; the servlet container finds it by its
     * annotation.
     */
    @WebListener
    public static class SessionCounter implements HttpSessionListener {

        @Override
        public void sessionCreated(HttpSessionEvent event) {
            INSTANCE.liveSessions.put(event.getSession().getId(), System.currentTimeMillis());
        }

        @Override
        public void sessionDestroyed(HttpSessionEvent event) {
            INSTANCE.liveSessions.remove(event.getSession().getId());
        }
    }
}
