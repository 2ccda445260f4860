package com.fr.decision.webservice.annotation;

import com.fr.regist.FunctionPoint;

/**
 * How a set of licence function points is checked.
 */
public enum FunctionCheckType {

    /**
     * Supported when the licence holds at least one of the function points.
     */
    OR {
        @Override
        public boolean isSupport(FunctionPoint... functions) {
            // A null array names no point at all and counts as not supported.
            if (functions == null) {
                return false;
            }
            for (FunctionPoint function : functions) {
                // Null entries are skipped rather than failing the check. An empty array falls
                // through to false.
                if (function != null && function.isSupport()) {
                    return true;
                }
            }
            return false;
        }
    };

    public abstract boolean isSupport(FunctionPoint... functions);
}
