package com.fr.decision.update;

import com.fr.decision.webservice.v10.update.UpdatePushService;
import com.fr.update.UpdateServer;

/**
 * Joins the update to the platform at its start: the update server is started and the update
 * push job is scheduled.
 */
public class UpdateActivator {

    private static final UpdateActivator INSTANCE = new UpdateActivator();

    private boolean started = false;

    public static UpdateActivator getInstance() {
        return INSTANCE;
    }

    private UpdateActivator() {
    }

    /**
     * started is set only after both steps succeed. If either throws, a later call runs both
     * again, UpdateServer.start included.
     */
    public synchronized void start() throws Exception {
        if (started) {
            return;
        }
        UpdateServer.start();
        UpdatePushService.getInstance().initPushJob();
        started = true;
    }
}
