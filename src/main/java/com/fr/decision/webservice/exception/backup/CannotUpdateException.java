package com.fr.decision.webservice.exception.backup;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * The jars cannot be updated where the program runs (inside the designer).
 */
public class CannotUpdateException extends IntelligenceRuntimeException {

    public CannotUpdateException() {
        // Fixed English message with no locale key; only code 21300062 sets this refusal apart.
        super("the jars cannot be updated while the designer runs");
    }

    @Override
    public String errorCode() {
        return "21300062";
    }
}
