// Stand-in for the platform's plugin database manager (com.fr.plugin.db.PluginDBManager).
package com.fr.plugin.db;

import com.fr.finedb.FineDBProperties;
import com.fr.stable.db.DBProvider;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the database of the plugins: the tables of the entity classes that plugins
 * register, kept in the platform database. It is active once a plugin registered an entity class;
 * no plugin does so yet.
 */
public class PluginDBManager {

    private static final PluginDBManager INSTANCE = new PluginDBManager();

    private final Set<Class<?>> entityClasses = new LinkedHashSet<Class<?>>();

    private DBProvider provider;

    public static PluginDBManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers entity classes of a plugin.
     */
    public synchronized void addEntityClasses(Class<?>... classes) {
        for (Class<?> type : classes) {
            entityClasses.add(type);
        }
        if (provider != null) {
            provider.addEntityClasses(classes);
        }
    }

    public synchronized boolean isDBActive() {
        return !entityClasses.isEmpty();
    }

    /**
     * The database of the plugin tables, over the platform database's settings; null while no
     * plugin registered a table.
     */
    public synchronized DBProvider getDBProvider() throws Exception {
        if (!isDBActive()) {
            return null;
        }
        if (provider == null) {
            provider = new DBProvider(FineDBProperties.getInstance().get());
            provider.addEntityClasses(entityClasses.toArray(new Class<?>[0]));
        }
        return provider;
    }

    /**
     * Forgets the registered classes and closes the database (a restart).
     */
    public synchronized void reset() {
        entityClasses.clear();
        if (provider != null) {
            provider.close();
            provider = null;
        }
    }
}
