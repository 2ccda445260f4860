package com.fr.decision.migration.configuration;

import com.fr.finedb.FineDBProperties;
import com.fr.stable.db.option.DBOption;

/**
 * The target database of a migration as the operator set it (kept in memory until the switch),
 * and the platform database's own settings.
 */
public class MigrationDBConfiguration {

    /**
     * Created eagerly. The cached option is only read or written inside synchronized methods.
     */
    private static final MigrationDBConfiguration INSTANCE = new MigrationDBConfiguration();

    private DBOption cachedOption = null;

    private MigrationDBConfiguration() {
    }

    public static MigrationDBConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the target database.
     */
    public synchronized void updateCache(DBOption option) {
        this.cachedOption = option;
    }

    /**
     * Forgets the target database.
     */
    public synchronized void clearCache() {
        this.cachedOption = null;
    }

    /**
     * The target database; the same object on each call until the cache is set or cleared, so a
     * dialect worked out for it stays. Throws when none was set.
     */
    public synchronized DBOption getCachedOption() {
        if (cachedOption == null) {
            throw new IllegalStateException("No target database is set for the migration");
        }
        return cachedOption;
    }

    /**
     * The target database when one is set, else the platform database's settings read from the
     * work folder.
     */
    public synchronized DBOption getDefaultOption() {
        // A set target takes precedence over the platform's own settings.
        if (cachedOption != null) {
            return cachedOption;
        }
        try {
            // Any failure is rethrown unchecked, keeping its message and cause.
            return FineDBProperties.getInstance().get();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
