// Stand-in for the platform's access counters: requests served since start, counted by a request
// listener that the servlet container finds by its annotation.
package com.fr.web.core;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpServletRequest;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform's access counters: HTTP requests, requests that belong to a session,
 * and template executions (this web app executes none) since the start.
 */
public class AccessContext {

    private static final AtomicInteger REQUEST = new AtomicInteger();

    private static final AtomicInteger SESSION_REQUEST = new AtomicInteger();

    private static final AtomicInteger EXECUTION_REQUEST = new AtomicInteger();

    public static AtomicInteger getRequest() {
        return REQUEST;
    }

    public static AtomicInteger getSessionRequest() {
        return SESSION_REQUEST;
    }

    public static AtomicInteger getExecutionRequest() {
        return EXECUTION_REQUEST;
    }

    /**
     * Counts each request of the web app.
     */
    @WebListener
    public static class Counter implements ServletRequestListener {

        @Override
        public void requestInitialized(ServletRequestEvent event) {
            REQUEST.incrementAndGet();
            if (event.getServletRequest() instanceof HttpServletRequest
                    && ((HttpServletRequest) event.getServletRequest()).getRequestedSessionId() != null) {
                SESSION_REQUEST.incrementAndGet();
            }
        }

        @Override
        public void requestDestroyed(ServletRequestEvent event) {
        }
    }
}
