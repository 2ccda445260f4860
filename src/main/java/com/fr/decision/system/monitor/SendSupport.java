package com.fr.decision.system.monitor;

/**
 * One warning to one receiver through one channel (SMS, mail or platform message).
 */
public interface SendSupport {

    /**
     * Delivers the warning; a failure is thrown to the caller.
     */
    void send() throws Exception;
}
