package com.fr.decision.webservice.exception.backup;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * A backup file could not be written or read.
 */
public class BackupIOException extends IntelligenceRuntimeException {

    public BackupIOException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        // Fixed code for backup read or write failures; the message carries the detail.
        return "21300060";
    }
}
