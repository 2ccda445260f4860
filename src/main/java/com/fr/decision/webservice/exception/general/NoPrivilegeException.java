package com.fr.decision.webservice.exception.general;

/**
 * Thrown when the operator may not do or see what was asked.
 */
public class NoPrivilegeException extends RuntimeException {

    public NoPrivilegeException() {
        // The message is a locale key; this refusal has no error code.
        super("Fine-Dec_No_Privilege_Access_Page");
    }
}
