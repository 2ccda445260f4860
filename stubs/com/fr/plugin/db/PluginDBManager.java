// Stand-in for the platform's plug-in database manager.
package com.fr.plugin.db;

/**
 * Stand-in for the platform's plug-in database manager; no plug-in brings tables of its own.
 */
public class PluginDBManager {

    private static final PluginDBManager INSTANCE = new PluginDBManager();

    public static PluginDBManager getInstance() {
        return INSTANCE;
    }

    public boolean isDBActive() {
        return false;
    }
}
