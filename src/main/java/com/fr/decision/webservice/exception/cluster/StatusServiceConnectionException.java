package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * Opening the cluster is refused: the status server cannot be reached.
 */
public class StatusServiceConnectionException extends IntelligenceRuntimeException {

    public StatusServiceConnectionException() {
        // Fixed English message; code 22200011 tells it apart from the other cluster refusals.
        super("the status server cannot be reached");
    }

    @Override
    public String errorCode() {
        return "22200011";
    }
}
