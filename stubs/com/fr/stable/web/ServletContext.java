// Stand-in for the platform's web app life: listeners told when the servlet stops.
package com.fr.stable.web;

import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web app's life: listeners added here are told, in the order added, when the
 * web app stops ({@link #fireServletStop()}, called by the start's shutdown).
 */
public class ServletContext {

    private static final List<ServletContextAdapter> LISTENERS = new ArrayList<ServletContextAdapter>();

    public static synchronized void addServletContextListener(ServletContextAdapter listener) {
        LISTENERS.add(listener);
    }

    /**
     * Tells every listener that the web app stops, then forgets them; a listener's failure is
     * logged and the others are still told.
     */
    public static void fireServletStop() {
        List<ServletContextAdapter> listeners;
        synchronized (ServletContext.class) {
            listeners = new ArrayList<ServletContextAdapter>(LISTENERS);
            LISTENERS.clear();
        }
        for (ServletContextAdapter listener : listeners) {
            try {
                listener.onServletStop();
            } catch (Throwable t) {
                FineLoggerFactory.getLogger().error(t.getMessage(), t);
            }
        }
    }
}
