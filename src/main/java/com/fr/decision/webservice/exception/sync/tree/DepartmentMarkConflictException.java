package com.fr.decision.webservice.exception.sync.tree;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * A department tree of a sync data set that cannot be taken; the message says where (error code
 * 21300030).
 */
public class DepartmentMarkConflictException extends IntelligenceRuntimeException {

    public DepartmentMarkConflictException(String message) {
        // Caller supplies the message naming the place; code 21300030 marks this kind.
        super(message);
    }

    @Override
    public String errorCode() {
        return "21300030";
    }
}
