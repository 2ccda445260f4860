package com.fr.decision.update.exception;

/**
 * A step of a jar update failed.
 */
public class UpdateException extends Exception {

    private static final long serialVersionUID = -4920281716309317152L;

    /**
     * Holds only a message; no cause is kept.
     */
    public UpdateException(String message) {
        super(message);
    }
}
