package com.fr.decision.migration.configuration;

import com.fr.finedb.FineDBProperties;
import com.fr.stable.db.option.DBOption;

/**
 * The database the platform database is to move to, held until the move, and the one in use.
 */
public class MigrationDBConfiguration {

    private static final MigrationDBConfiguration INSTANCE = new MigrationDBConfiguration();

    private volatile DBOption cachedOption;

    public static MigrationDBConfiguration getInstance() {
        return INSTANCE;
    }

    public void updateCache(DBOption option) {
        this.cachedOption = option;
    }

    public void clearCache() {
        this.cachedOption = null;
    }

    /**
     * The database to move to; the one in use when none was given.
     */
    public DBOption getCachedOption() throws Exception {
        DBOption option = cachedOption;
        return option == null ? getDefaultOption() : option;
    }

    /**
     * The platform database in use.
     */
    public DBOption getDefaultOption() {
        try {
            return FineDBProperties.getInstance().get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
