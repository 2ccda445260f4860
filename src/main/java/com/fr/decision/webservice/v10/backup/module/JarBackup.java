package com.fr.decision.webservice.v10.backup.module;

import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.io.utils.ResourceIOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The jar backup of this node: its own backups hold the work folder's lib folder; the update's
 * backups (module "update") hold the files the update replaces or empties by their paths in the
 * work folder.
 * A rollback copies the backup's files back in place.
 */
public class JarBackup extends BaseModuleBackup {

    public static final String MODULE_NAME = "jar";

    private static final String LIB = "lib";

    private static final String UPDATE = "update";

    private static final int TIMEOUT = 30000;

    public JarBackup() {
        super(MODULE_NAME);
    }

    @Override
    public void autoBackup() throws Exception {
        autoBackupDir(LIB);
    }

    @Override
    public void manualBackup(String backupName) throws Exception {
        manualBackupDir(LIB, backupName);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void rollback(String id) throws Exception {
        BackupNodeBean bean = SystemContext.getInstance().getBackupNodeController().getById(id);
        if (bean == null) {
            throw new Exception("Non-existent backup node: " + id);
        }
        // An update backup holds paths from the work folder itself, so it is restored at the root
        // (""); this node's own backups hold only the lib folder and go back there.
        restoreDir(bean, UPDATE.equals(bean.getBackupModule()) ? "" : LIB);
    }

    @Override
    public String getModuleNameInter() {
        return "Dec-Update";
    }

    /**
     * Replaces the file of the lib folder with the content downloaded from the address.
     */
    @Override
    public void updateResource(String file, String fileUrl) throws Exception {
        // Only a path under lib/ with no ".." is accepted, backslashes counting as slashes:
        // "lib\a.jar" passes, while "lib/../x" and "plugins/a.jar" are refused before anything is
        // downloaded.
        if (file.contains("..") || !file.replace('\\', '/').startsWith(LIB + "/")) {
            throw new IllegalArgumentException("not a file of the lib folder: " + file);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        // Both waits are 30 seconds (30000 ms); without them a stalled server would hold the
        // caller with no limit.
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any status but 200 is refused, so an error page is never written over the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " from " + fileUrl);
            }
            InputStream in = connection.getInputStream();
            if (!ResourceIOUtils.tryWrite(file, in)) {
                throw new Exception("cannot write " + file);
            }
        } finally {
            // Runs whether the write succeeded or threw.
            connection.disconnect();
        }
    }
}
