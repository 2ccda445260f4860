package com.fr.decision.migration.manager.finedb;

import com.fr.decision.migration.manager.AbstractTransferManager;
import com.fr.stable.db.option.DBOption;

/**
 * The platform tables (fine_*) of the platform data.
 */
public class FineDBTransferManager extends AbstractTransferManager {

    public FineDBTransferManager(DBOption targetOption) {
        super(targetOption);
    }

    @Override
    protected String getName() {
        return "platform tables";
    }

    @Override
    protected boolean ownsTable(String tableName) {
        return tableName.startsWith("fine_") && !tableName.startsWith("fine_conf_");
    }
}
