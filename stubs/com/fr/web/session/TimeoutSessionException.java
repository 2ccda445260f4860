// Stand-in for the platform's exception of an expired report session: the locale keys of its reason and solution.
package com.fr.web.session;

/**
 * Stand-in for the platform's exception of an expired report session: the locale keys of its
 * reason and solution.
 */
public class TimeoutSessionException extends RuntimeException {

    public TimeoutSessionException(String sessionID) {
        super("session " + sessionID + " timeout");
    }

    public String errorReason() {
        return "Fine-Engine_Session_Timeout";
    }

    public String errorSolution() {
        return "Fine-Engine_Session_Timeout_Solution";
    }
}
