package com.fr.decision.migration.manager.config;

import com.fr.decision.migration.manager.AbstractTransferManager;
import com.fr.stable.db.option.DBOption;

/**
 * The configs' part of the platform data (tables named fine_conf_*).
 */
public class ConfigDBTransferManager extends AbstractTransferManager {

    public ConfigDBTransferManager(DBOption targetOption) {
        super(targetOption);
    }

    @Override
    protected String getName() {
        return "configs";
    }

    @Override
    protected boolean ownsTable(String tableName) {
        return tableName.startsWith("fine_conf_");
    }
}
