package com.fr.decision.webservice.v10.backup.module;

import com.fr.cluster.ClusterBridge;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.decision.webservice.exception.backup.BackupIOException;
import com.fr.decision.webservice.v10.backup.utils.DatabaseBackupUtils;
import com.fr.decision.webservice.v10.backup.utils.PluginBackupUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.quartz.JobKey;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The common work of the backup modules. A backup copies a folder of the work folder to
 * {@code backup/auto/<module>/<name>} or {@code backup/manual/<module>/<name>} and keeps a backup
 * node (module, time, name, save path, size in MB, type "auto" or "manual") in the platform
 * database. A module whose files are not written plainly ({@link #needWriteBackupFiles()} false,
 * the plug-ins) is copied by the plug-in manager. The folder "../WEB-INF" names the work folder
 * itself (the work folder plays the part of the web app's WEB-INF folder); the backups' own folder
 * is never copied into a backup.
 */
public abstract class BaseModuleBackup implements ModuleBackupProvider {

    public static final String AUTO = "auto";

    public static final String MANUAL = "manual";

    /**
     * Bytes per MB; sizes are summed as doubles in MB.
     */
    private static final double MB = 1024.0 * 1024;

    private static final String BACKUP_FOLDER = "backup";

    private static final String WEB_INF = "../WEB-INF";

    private final String moduleName;

    /**
     * Volatile so a switch made on one thread is seen on others. It lives in memory only, since
     * setModuleConfig writes nothing.
     */
    private volatile boolean autoBackup = false;

    public BaseModuleBackup(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * The backup module of the name, or null when there is none.
     */
    public static ModuleBackupProvider fromModuleName(String moduleName) {
        return BackupFactory.createBackupModule(moduleName);
    }

    /**
     * Whether the module's files are copied plainly; false when its own manager copies them.
     */
    public boolean needWriteBackupFiles() {
        return true;
    }

    @Override
    public boolean needClusterProxy() throws Exception {
        return ClusterBridge.isClusterMode();
    }

    /**
     * Backs the folder up as an automatic backup named by the time.
     */
    public BackupNodeBean autoBackupDir(String dir) throws Exception {
        // Name is the module name, an underscore and a 17-digit millisecond time. Two backups in
        // the same millisecond collide, and checkFree refuses the second.
        return backupDir(inWorkFolder(dir), createAutoBackupPath(), moduleName + "_" + timeName(), AUTO);
    }

    /**
     * Backs the folder up under the name given (the time when it is empty).
     */
    public BackupNodeBean manualBackupDir(String dir, String backupName) throws Exception {
        String name = StringUtils.isEmpty(backupName) ? moduleName + "_" + timeName() : backupName;
        return backupDir(inWorkFolder(dir), createManualBackupPath(), name, MANUAL);
    }

    /**
     * Backs the listed files and folders of the work folder up together as one manual backup
     * node of the module named by backupPath.
     */
    @Override
    public void manualBackup(List<String> moduleNames, String backupName, String backupPath) throws Exception {
        // Here the default name starts with backupPath, and the node is stored with backupPath as
        // its module.
        String name = StringUtils.isEmpty(backupName) ? backupPath + "_" + timeName() : backupName;
        String savePath = StableUtils.pathJoin(BACKUP_FOLDER, MANUAL, backupPath);
        // Checked before copying, so nothing is written when the name is taken or holds path
        // parts.
        checkFree(savePath, name);
        double size = 0;
        for (String path : moduleNames) {
            size += copy(path, StableUtils.pathJoin(savePath, name, path));
        }
        addNode(backupPath, savePath, name, size, MANUAL);
    }

    private BackupNodeBean backupDir(String dir, String savePath, String name, String type) throws Exception {
        checkFree(savePath, name);
        String target = StableUtils.pathJoin(savePath, name);
        // Plug-in files are copied by the plug-in manager, which also gives the size.
        double size = needWriteBackupFiles() ? copy(dir, target) : PluginBackupUtils.backupPluginsWithTmpDir(target);
        // The node is added only after the copy has finished without throwing.
        return addNode(moduleName, savePath, name, size, type);
    }

    private static void checkFree(String savePath, String name) throws Exception {
        // Names with separators or ".." are refused so a backup always sits directly under its
        // save path.
        if (name.contains("/") || name.contains("\\") || name.contains("..")) {
            throw new IllegalArgumentException("not a backup name: " + name);
        }
        // An existing backup of the same name is never overwritten.
        if (ResourceIOUtils.exist(StableUtils.pathJoin(savePath, name))) {
            throw new BackupIOException("a backup of the name exists: " + name);
        }
    }

    private static BackupNodeBean addNode(String module, String savePath, String name, double size, String type) throws Exception {
        BackupNodeBean bean = new BackupNodeBean(UUID.randomUUID().toString(), module, new Date(), name, savePath, size, type);
        SystemContext.getInstance().getBackupNodeController().add(bean);
        return bean;
    }

    /**
     * Copies a file or folder of the work folder; the size copied in MB.
     */
    private static double copy(String from, String to) throws Exception {
        // Skipping the backups' folder keeps a backup of the whole work folder from copying
        // earlier backups into itself.
        if (BACKUP_FOLDER.equals(from)) {
            return 0;
        }
        if (ResourceIOUtils.isDirectory(from)) {
            double size = 0;
            for (String child : ResourceIOUtils.list(from)) {
                size += copy(StableUtils.pathJoin(from, child), StableUtils.pathJoin(to, child));
            }
            return size;
        }
        InputStream in = ResourceIOUtils.read(from);
        // A file that cannot be read counts as 0 MB and is skipped without error.
        if (in == null) {
            return 0;
        }
        // A file that cannot be written stops the whole backup; files already copied stay, and no
        // node is added.
        if (!ResourceIOUtils.tryWrite(to, in)) {
            throw new BackupIOException("cannot write the backup file " + to);
        }
        // Size comes from the source length, e.g. 524288 bytes / 1048576 = 0.5 MB.
        return ResourceIOUtils.getLength(from) / MB;
    }

    /**
     * The folder of the work folder that a backup path names: "../WEB-INF" is the work folder
     * itself; any other path leading out of the work folder is refused.
     */
    private static String inWorkFolder(String dir) {
        // "../WEB-INF" maps to "", the root of the work folder.
        if (WEB_INF.equals(dir)) {
            return "";
        }
        // Any other path with ".." is refused.
        if (dir.contains("..")) {
            throw new IllegalArgumentException("not a folder of the work folder: " + dir);
        }
        return dir;
    }

    /**
     * Copies the backup's files back over the folder of the work folder ("" for the work folder).
     */
    protected void restoreDir(BackupNodeBean bean, String dir) throws Exception {
        String source = StableUtils.pathJoin(bean.getSavePath(), bean.getBackupName());
        if (!ResourceIOUtils.exist(source)) {
            throw new BackupIOException("the files of the backup are missing: " + bean.getBackupName());
        }
        // Files are copied over the target. Files present now but absent from the backup are left
        // in place.
        copy(source, dir);
    }

    /**
     * Writes the platform database's tables into the backup's folder.
     */
    protected void backupDB(BackupNodeBean bean) throws Exception {
        DatabaseBackupUtils.backup(StableUtils.pathJoin(bean.getSavePath(), bean.getBackupName(), DatabaseBackupUtils.FILE));
    }

    /**
     * Puts the platform database's tables back as the backup holds them.
     */
    protected void restoreDB(BackupNodeBean bean) throws Exception {
        DatabaseBackupUtils.restore(StableUtils.pathJoin(bean.getSavePath(), bean.getBackupName(), DatabaseBackupUtils.FILE));
    }

    /**
     * The module's name as shown: the module name unless the module says otherwise.
     */
    @Override
    public String getModuleNameInter() {
        return moduleName;
    }

    private static String timeName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    @Override
    public List<BackupNodeBean> getAutoBackupNodes() throws Exception {
        return nodes(moduleName, AUTO);
    }

    @Override
    public List<BackupNodeBean> getManualBackupNodes() throws Exception {
        return nodes(moduleName, MANUAL);
    }

    /**
     * Uses the parameter, not the field, so it can read another module's manual nodes.
     */
    @Override
    public List<BackupNodeBean> getManualBackupNodesByModuleName(String moduleName) throws Exception {
        return nodes(moduleName, MANUAL);
    }

    private static List<BackupNodeBean> nodes(String module, String type) throws Exception {
        return SystemContext.getInstance().getBackupNodeController().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.and(RestrictionFactory.eq("backupModule", module), RestrictionFactory.eq("type", type)))
                .addSort("backupTime", true));
    }

    @Override
    public boolean isAutoBackup() {
        return autoBackup;
    }

    @Override
    public void setAutoBackup(boolean autoBackup) {
        this.autoBackup = autoBackup;
    }

    /**
     * Removes the backup nodes and their files.
     */
    @Override
    public void deleteBackupNodes(String[] ids) throws Exception {
        for (String id : ids) {
            BackupNodeBean bean = SystemContext.getInstance().getBackupNodeController().getById(id);
            // Unknown ids are skipped silently. The files go before the node is removed.
            if (bean != null) {
                ResourceIOUtils.delete(StableUtils.pathJoin(bean.getSavePath(), bean.getBackupName()));
                SystemContext.getInstance().getBackupNodeController().remove(id);
            }
        }
    }

    /**
     * Removes the backup nodes and their files; the module name names them in the log.
     */
    @Override
    public void deleteBackupNodes(String moduleName, String[] ids) throws Exception {
        deleteBackupNodes(ids);
        // Logs the number of ids given, including ids that were not found.
        FineLoggerFactory.getLogger().info("{} backup nodes of {} removed", ids.length, moduleName);
    }

    @Override
    public void renameBackupNode(String id, String name) throws Exception {
        BackupNodeBean bean = SystemContext.getInstance().getBackupNodeController().getById(id);
        if (bean == null) {
            throw new Exception("Non-existent backup node: " + id);
        }
        // The new name must pass the same checks as a new backup name.
        checkFree(bean.getSavePath(), name);
        // Files are renamed before the node is updated, so a failed rename leaves the node
        // unchanged.
        if (!ResourceIOUtils.renameTo(StableUtils.pathJoin(bean.getSavePath(), bean.getBackupName()), StableUtils.pathJoin(bean.getSavePath(), name))) {
            throw new BackupIOException("cannot rename the backup " + bean.getBackupName());
        }
        bean.setBackupName(name);
        SystemContext.getInstance().getBackupNodeController().update(bean);
    }

    @Override
    public String createAutoBackupPath() {
        return StableUtils.pathJoin(BACKUP_FOLDER, AUTO, moduleName);
    }

    @Override
    public String createManualBackupPath() {
        return StableUtils.pathJoin(BACKUP_FOLDER, MANUAL, moduleName);
    }

    /**
     * The module keeps no settings besides its automatic backup switch; nothing is written.
     */
    @Override
    public void setModuleConfig() throws Exception {
        FineLoggerFactory.getLogger().debug("backup module {}: automatic backup {}", moduleName, autoBackup);
    }

    /**
     * The module's automatic backups need no job of their own: they run when
     * {@link #autoBackup()} is called, so no job is added.
     */
    @Override
    public void addScheduleJob(JobKey jobKey) throws Exception {
        FineLoggerFactory.getLogger().debug("backup module {} adds no job for {}", moduleName, jobKey);
    }

    /**
     * A module has no resources to update unless it says otherwise: refused.
     */
    @Override
    public void updateResource(String file, String fileUrl) throws Exception {
        // Always throws for a module that does not override it.
        throw new UnsupportedOperationException("the backup module " + moduleName + " has no resources to update");
    }
}
