/*
 * Backs up the whole project: each backup copies the ../WEB-INF directory through the base class
 * and then backs up the database against the backup node that copy returns. Rollback only calls
 * restoreDB for the node found by id.
 */
package com.fr.decision.webservice.v10.backup.module;

import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.BackupNodeBean;

public class ProjectBackup extends BaseModuleBackup {

    public static final String MODULE_NAME = "project";

    public ProjectBackup() {
        super(MODULE_NAME);
    }

    @Override
    public void autoBackup() throws Exception {
        // backupDB receives the node created by the directory copy, so both parts of the backup
        // are tied to one backup node.
        BackupNodeBean backupNodeBean = autoBackupDir("../WEB-INF");
        backupDB(backupNodeBean);
    }

    @Override
    public void manualBackup(String dir) throws Exception {
        BackupNodeBean backupNodeBean = manualBackupDir("../WEB-INF", dir);
        backupDB(backupNodeBean);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void rollback(String id) throws Exception {
        BackupNodeBean bean = SystemContext.getInstance().getBackupNodeController().getById(id);
        // An unknown id throws before restoreDB is reached.
        if (bean == null) {
            throw new Exception("Non-existent backup node: " + id);
        } else {
            restoreDB(bean);
        }
    }

    @Override
    public String getModuleNameInter() {
        return "Dec-Whole_Project";
    }
}
