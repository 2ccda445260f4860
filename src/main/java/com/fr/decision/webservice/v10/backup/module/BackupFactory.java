package com.fr.decision.webservice.v10.backup.module;

/**
 * Makes the backup modules by name.
 */
public class BackupFactory {

    private BackupFactory() {
    }

    /**
     * A new backup module of the name, or null when there is none of that name.
     */
    public static ModuleBackupProvider createBackupModule(String moduleName) {
        if (PluginsBackup.MODULE_NAME.equals(moduleName)) {
            return new PluginsBackup();
        }
        return null;
    }
}
