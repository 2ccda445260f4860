package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * The file server cannot be reached or its settings cannot be used.
 */
public class FileServiceConnectionException extends IntelligenceRuntimeException {

    /**
     * The caller supplies the whole message; only the code is fixed.
     */
    public FileServiceConnectionException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        return "22200012";
    }
}
