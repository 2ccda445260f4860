package com.fr.decision.webservice.v10.backup.module;

import com.fr.cluster.rpc.ClusterTicket;

/**
 * Makes the backup modules by name.
 */
public class BackupFactory {

    /**
     * One JarBackup is made when the class loads and is shared by every call through the ticket,
     * apart from the ones createBackupModule makes.
     */
    private static final ClusterTicket<ModuleBackupProvider> JAR_BACKUP_TICKET = new ClusterTicket<ModuleBackupProvider>(new JarBackup());

    private BackupFactory() {
    }

    /**
     * A new backup module of the name, or null when there is none of that name.
     */
    public static ModuleBackupProvider createBackupModule(String moduleName) {
        // Each call builds a new module, so in-memory state such as the automatic backup switch is
        // not shared between calls.
        if (PluginsBackup.MODULE_NAME.equals(moduleName)) {
            return new PluginsBackup();
        }
        if (JarBackup.MODULE_NAME.equals(moduleName)) {
            return new JarBackup();
        }
        if (JarBackupCluster.MODULE_NAME.equals(moduleName)) {
            return new JarBackupCluster();
        }
        if (ProjectBackup.MODULE_NAME.equals(moduleName)) {
            return new ProjectBackup();
        }
        return null;
    }

    /**
     * The cluster ticket that carries the jar backup calls to the nodes.
     */
    public static ClusterTicket<ModuleBackupProvider> getJarBackupClusterTicket() {
        return JAR_BACKUP_TICKET;
    }
}
