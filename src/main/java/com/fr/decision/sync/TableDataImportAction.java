package com.fr.decision.sync;

import com.fr.decision.privilege.encrpt.PasswordValidator;

/**
 * A one-time import of users, departments, posts and roles from a data set, done as a sync of
 * the data set.
 */
public class TableDataImportAction extends TableDataSyncAction {

    /**
     * Adds no behaviour: an import runs exactly as a sync of the same data and validator.
     */
    public TableDataImportAction(SyncData syncData, PasswordValidator passwordValidator) {
        super(syncData, passwordValidator);
    }
}
