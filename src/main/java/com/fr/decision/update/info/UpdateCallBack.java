package com.fr.decision.update.info;

/**
 * Told the progress of a jar update.
 */
public interface UpdateCallBack {

    /**
     * The same bean object is passed at every call, changed in place between calls.
     */
    void updateProgress(UpdateProcessBean bean);
}
