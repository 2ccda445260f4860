/*
 * Names the plugin database's tables as the source to copy. The provider that PluginDBManager
 * holds now is mapped to its entity classes, and the map stays empty when it holds none.
 */
package com.fr.decision.migration.manager.plugin;

import com.fr.decision.migration.manager.AbstractTransferManager;
import com.fr.plugin.db.PluginDBManager;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.option.DBOption;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The part of the plugins' tables, while the plugin database is active.
 */
public class PluginDBTransferManager extends AbstractTransferManager {

    public PluginDBTransferManager(DBOption targetOption) {
        super(targetOption);
    }

    @Override
    protected Map<DBProvider, Set<Class<?>>> getSources() throws Exception {
        Map<DBProvider, Set<Class<?>>> sources = new LinkedHashMap<DBProvider, Set<Class<?>>>();
        DBProvider provider = PluginDBManager.getInstance().getDBProvider();
        // With no provider there is nothing to copy, so the empty map is returned as is.
        if (provider != null) {
            sources.put(provider, provider.getEntityClasses());
        }
        return sources;
    }
}
