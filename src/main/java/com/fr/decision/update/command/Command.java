package com.fr.decision.update.command;

import com.fr.decision.update.info.UpdateCallBack;

/**
 * One step of a jar update (such as removing a file the new build no longer has).
 */
public interface Command {

    /**
     * Carries the step out; true when it succeeded.
     */
    boolean execute(UpdateCallBack callBack);
}
