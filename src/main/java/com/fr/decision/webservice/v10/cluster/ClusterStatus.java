package com.fr.decision.webservice.v10.cluster;

/**
 * Whether the cluster is switched on in the settings and whether it runs.
 */
public class ClusterStatus {

    /**
     * Open is the setting and running the actual state, so open can be true while running is
     * false.
     */
    private boolean open;

    private boolean running;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
