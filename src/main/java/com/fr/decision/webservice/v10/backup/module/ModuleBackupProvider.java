/*
 * Declares the contract for a backup module: automatic and manual backups, rollback by backup-node
 * id, listing, deleting and renaming backup nodes, building backup paths, module configuration,
 * scheduled jobs and resource updates.
 */
package com.fr.decision.webservice.v10.backup.module;

import com.fr.decision.system.bean.BackupNodeBean;
import org.quartz.JobKey;

import java.util.List;

public interface ModuleBackupProvider {
    boolean needClusterProxy() throws Exception;

    void autoBackup() throws Exception;

    void manualBackup(String backupName) throws Exception;

    /**
     * Overload of manualBackup that also takes a list of module names and an explicit backup path.
     */
    void manualBackup(List<String> moduleNames, String backupName, String backupPath) throws Exception;

    String getModuleName();

    void rollback(String id) throws Exception;

    List<BackupNodeBean> getAutoBackupNodes() throws Exception;

    List<BackupNodeBean> getManualBackupNodes() throws Exception;

    List<BackupNodeBean> getManualBackupNodesByModuleName(String moduleName) throws Exception;

    String getModuleNameInter();

    boolean isAutoBackup();

    void setAutoBackup(boolean autoBackup);

    void deleteBackupNodes(String[] ids) throws Exception;

    void deleteBackupNodes(String moduleName, String[] ids) throws Exception;

    void renameBackupNode(String id, String name) throws Exception;

    String createAutoBackupPath();

    String createManualBackupPath();

    void setModuleConfig() throws Exception;

    /**
     * Takes a Quartz JobKey to identify the scheduled job.
     */
    void addScheduleJob(JobKey jobKey) throws Exception;

    void updateResource(String file, String fileUrl) throws Exception;
}
