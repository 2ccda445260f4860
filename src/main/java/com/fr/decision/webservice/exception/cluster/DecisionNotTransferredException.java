package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * Opening the cluster is refused: the platform database has not been moved off the embedded database, so no cluster can share it.
 */
public class DecisionNotTransferredException extends IntelligenceRuntimeException {

    public DecisionNotTransferredException() {
        // Plain English message, not a locale key; cluster refusals here use 22200010 to 22200012.
        super("the platform database has not been moved off the embedded database, so no cluster can share it");
    }

    @Override
    public String errorCode() {
        return "22200010";
    }
}
