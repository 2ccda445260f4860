/*
 * No fields and no arguments: the class alone decides the key and the code it reports.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceLocalizedException;

/**
 * Refusal with the locale key Dec-Error_Tree_Import_Need_Cleanup (error code 21300013).
 */
public class TreeImportUserNotCleanupException extends IntelligenceLocalizedException {

    /**
     * The key is reused verbatim as the message.
     */
    public TreeImportUserNotCleanupException() {
        super("Dec-Error_Tree_Import_Need_Cleanup", "Dec-Error_Tree_Import_Need_Cleanup");
    }

    @Override
    public String errorCode() {
        return "21300013";
    }
}
