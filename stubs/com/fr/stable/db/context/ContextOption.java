// Stand-in for the platform's options of a data context: the database it works on.
package com.fr.stable.db.context;

import com.fr.stable.db.DBProvider;

/**
 * Stand-in for the platform's options of a data context: the database it works on.
 */
public class ContextOption {

    private final DBProvider dbProvider;

    public ContextOption(DBProvider dbProvider) {
        this.dbProvider = dbProvider;
    }

    public DBProvider getDBProvider() {
        return dbProvider;
    }
}
