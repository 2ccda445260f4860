/*
 * Abstract base for sync validation failures, whose subclasses must supply reason and detail
 * locale keys alongside their message and error code.
 */
package com.fr.decision.webservice.exception.sync;

import com.fr.intelligence.IntelligenceRuntimeException;

public abstract class SyncIdCheckException extends IntelligenceRuntimeException {
    public SyncIdCheckException() {
        super();
    }

    public SyncIdCheckException(String msg) {
        super(msg);
    }

    public abstract String getReason();
    public abstract String getDetail();
}
