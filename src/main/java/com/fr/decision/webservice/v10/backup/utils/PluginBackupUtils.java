/*
 * Moves plugin backups through one temporary directory. A backup asks the plugin controller to
 * write into that directory, copies every file under it to the target and deletes it, returning
 * the copied size in MB. A restore copies a chosen backup into the same directory, has the
 * controller restore from it and reloads plugins. Controller failures become exceptions carrying
 * the localized text of their error code.
 */
package com.fr.decision.webservice.v10.backup.utils;

import com.fr.decision.webservice.exception.backup.BackupIOException;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 插件备份工具。先备份到临时目录，再复制到目标目录，完成后删除临时目录。
 */
public class PluginBackupUtils {
    /**
     * Bytes per MB (1048576); a 3145728-byte file adds 3.0 to the reported size.
     */
    private static final double MB = 1024.0 * 1024;

    /**
     * Resource path, resolved to a real filesystem path only where the controller needs a File.
     */
    private static String TEMP_DIR = "plugins_bakcup_temp";

    public static double backupPluginsWithTmpDir(String desDirPath) throws Exception {
        // 将插件备份到本地
        localBackup(TEMP_DIR);
        // 复制到目标目录并返回备份大小
        return backupDir(TEMP_DIR, desDirPath);
    }

    public static void restorePluginsWithTmpDir(String srcDirPath) throws Exception {
        // 将所选的备份复制到临时目录
        backupDir(srcDirPath, TEMP_DIR);
        // 恢复备份包
        localRestore(TEMP_DIR);
        PluginManager.reload();
    }

    /*将插件备份到本地目录*/
    private static void localBackup(String desDirPath) throws Exception {
        // The controller works on a File, so the resource path is first turned into a real
        // filesystem path.
        String realPath = ResourceIOUtils.getRealPath(desDirPath);
        File desDir = new File(realPath);
        if (!desDir.exists()) {
            // 没有这个目录就新建
            desDir.mkdirs();
        }
        PluginTaskResult result = PluginManager.getController().backup(desDir);

        if (!result.isSuccess()) {
            throw new Exception(InterProviderFactory.getProvider().getLocText(result.errorCode().getDescription()));
        }
    }

    /*恢复备份包*/
    private static void localRestore(String backupPath) throws Exception {
        String realPath = ResourceIOUtils.getRealPath(backupPath);
        File backupDir = new File(realPath);
        PluginTaskResult result = PluginManager.getController().restoreBackup(backupDir);
        if (!result.isSuccess()) {
            throw new Exception(InterProviderFactory.getProvider().getLocText(result.errorCode().getDescription()));
        }
    }

    /*复制目录下所有文件到目标目录，源目录为临时目录时删除它，返回复制的大小(MB)*/
    private static double backupDir(String rootPath, String desDir) {
        List<String> files = new ArrayList<>();
        setAllFilesPath2List(rootPath, files);

        double backupSize = 0.0D;

        // A file whose stream is null is skipped and adds nothing to the size.
        for (String file : files) {
            InputStream in = ResourceIOUtils.read(file);

            if (in != null) {
                backupSize += ResourceIOUtils.getLength(file) / PluginBackupUtils.MB;
                // The destination drops the root prefix: root "t", file "t/a/b.jar" and target "d"
                // write "d/a/b.jar". A failed write throws, so the source is then not deleted.
                if (!ResourceIOUtils.tryWrite(StableUtils.pathJoin(desDir, file.replace(rootPath + "/", "")), in)) {
                    throw new BackupIOException("Error happens when writing the file. There may be a problem with your backup settings.");
                }
            }
        }
        // The temporary source is deleted only after every file is written; a backup being
        // restored is kept, so it can be restored again.
        if (TEMP_DIR.equals(rootPath)) {
            ResourceIOUtils.delete(rootPath);
        }
        return backupSize;
    }



    /*递归收集目录下所有文件的路径*/
    private static void setAllFilesPath2List(String rootPath, List<String> files) {
        // Depth-first: a directory is expanded through pathJoin, and any other path, including a
        // root that is a plain file, is added as one entry.
        if (ResourceIOUtils.isDirectory(rootPath)) {
            String[] paths = ResourceIOUtils.list(rootPath);
            for (String path : paths) {
                setAllFilesPath2List(StableUtils.pathJoin(rootPath, path), files);
            }
        } else {
            files.add(rootPath);
        }
    }

}
