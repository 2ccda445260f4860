// Stand-in for the platform's report session pool: the sessions held in this process. No report
// engine opens one here, so the pool is empty unless a caller adds a session.
package com.fr.web.core;

import com.fr.stable.web.SessionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the report session pool: the sessions held in this process, by id. No report engine
 * opens one here, so the pool is empty unless a caller adds a session.
 */
public class SessionPoolManager {

    private static final Map<String, SessionProvider> SESSIONS = new ConcurrentHashMap<String, SessionProvider>();

    private SessionPoolManager() {
    }

    /**
     * The session of the id when it is of the type, else null.
     */
    public static <T> T getSessionIDInfor(String sessionID, Class<T> type) {
        SessionProvider session = sessionID == null ? null : SESSIONS.get(sessionID);
        return type.isInstance(session) ? type.cast(session) : null;
    }

    public static void addSession(SessionProvider session) {
        SESSIONS.put(session.getSessionID(), session);
    }

    public static List<SessionProvider> getSessions() {
        return new ArrayList<SessionProvider>(SESSIONS.values());
    }

    /**
     * Closes the session: it leaves the pool. The closed session, or null when there was none.
     */
    public static SessionProvider closeSession(String sessionID) {
        return sessionID == null ? null : SESSIONS.remove(sessionID);
    }
}
