package com.fr.decision.migration.manager.plugin;

import com.fr.decision.migration.manager.AbstractTransferManager;
import com.fr.stable.db.option.DBOption;

/**
 * The plug-ins' tables (plugin_*) of the platform data.
 */
public class PluginDBTransferManager extends AbstractTransferManager {

    public PluginDBTransferManager(DBOption targetOption) {
        super(targetOption);
    }

    @Override
    protected String getName() {
        return "plug-in tables";
    }

    @Override
    protected boolean ownsTable(String tableName) {
        return tableName.startsWith("plugin_");
    }
}
