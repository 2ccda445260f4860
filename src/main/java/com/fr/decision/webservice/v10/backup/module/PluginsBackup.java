/*
 * Backs up the plugins module. Both backup methods hand the module name to the base class's
 * directory helpers. Rollback looks up the backup node and restores its files through
 * PluginBackupUtils, which also reloads plugins.
 */
package com.fr.decision.webservice.v10.backup.module;

import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.decision.webservice.v10.backup.utils.PluginBackupUtils;
import com.fr.stable.StableUtils;

public class PluginsBackup extends BaseModuleBackup {

    public static final String MODULE_NAME = "plugins";

    public PluginsBackup() {
        super(MODULE_NAME);
    }

    @Override
    public void autoBackup() throws Exception {
        autoBackupDir(MODULE_NAME);
    }

    @Override
    public void manualBackup(String dir) throws Exception {
        manualBackupDir(MODULE_NAME, dir);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void rollback(String id) throws Exception {
        BackupNodeBean bean = SystemContext.getInstance().getBackupNodeController().getById(id);
        // An unknown id fails with an exception naming it, before any file is touched.
        if (bean == null) {
            throw new Exception("Non-existent backup node: " + id);
        } else {
            // The source folder is the node's save path joined with its backup name, e.g.
            // "bak/plugins" and "b1" give "bak/plugins/b1".
            String srcDir = StableUtils.pathJoin(bean.getSavePath(), bean.getBackupName());
            PluginBackupUtils.restorePluginsWithTmpDir(srcDir);
        }
    }

    @Override
    public String getModuleNameInter() {
        return "Dec-Platform_Plugin";
    }

    @Override
    public boolean needWriteBackupFiles() {
        return false;
    }
}
