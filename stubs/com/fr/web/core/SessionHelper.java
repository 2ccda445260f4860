// Stand-in for the platform's report session helpers: facts of a session in the pool.
package com.fr.web.core;

import com.fr.stable.web.SessionProvider;

/**
 * Stand-in for the report session helpers: facts of a session in the session pool.
 */
public class SessionHelper {

    private SessionHelper() {
    }

    /**
     * The cells of the session's report; 0 when there is no such session.
     */
    public static int getCellCount(String sessionID) {
        SessionProvider session = SessionPoolManager.getSessionIDInfor(sessionID, SessionProvider.class);
        return session == null ? 0 : session.getCellCount();
    }
}
