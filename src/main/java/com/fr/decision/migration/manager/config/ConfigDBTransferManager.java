package com.fr.decision.migration.manager.config;

import com.fr.decision.migration.manager.AbstractTransferManager;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.option.DBOption;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The part of the config store. The config store keeps each config as a file in the work folder
 * (config/&lt;config class&gt;.json), not in tables of the platform database, so this part has no
 * table to copy: the configs stay where they are and are read as before after the switch.
 */
public class ConfigDBTransferManager extends AbstractTransferManager {

    public ConfigDBTransferManager(DBOption targetOption) {
        super(targetOption);
    }

    @Override
    protected Map<DBProvider, Set<Class<?>>> getSources() {
        // An empty map: the configs are files in the work folder, so there is no provider and no
        // entity class for the copy to read.
        return new LinkedHashMap<DBProvider, Set<Class<?>>>();
    }
}
