package com.fr.decision.update;

import com.fr.decision.update.command.Command;
import com.fr.decision.update.exception.UpdateException;
import com.fr.decision.update.impl.delete.DeleteJars;
import com.fr.decision.update.impl.delete.DeleteOtherFiles;
import com.fr.decision.update.info.UpdateCallBack;
import com.fr.decision.update.info.UpdateProcessBean;
import com.fr.decision.webservice.v10.backup.DownloadItem;
import com.fr.general.CloudCenter;
import com.fr.general.http.HttpToolbox;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Updates the jars of the work folder's lib folder to the update server's latest build: the build
 * list (address "jar10.update" of the cloud centre) names each file with its size, MD5 and
 * download address, and the files the build no longer has. Each file is downloaded beside its
 * target, checked, then moved over it, so a jar is replaced whole or not at all; the first failure
 * stops the update (the files replaced before it stay replaced: the backup taken before the
 * update puts them back). Progress goes to the callback.
 */
public class UpdateExecutor {

    private static final UpdateExecutor INSTANCE = new UpdateExecutor();

    private static final String LIB = "lib";

    private static final int BUFFER = 8192;

    private static final int TIMEOUT = 30000;

    public static UpdateExecutor getInstance() {
        return INSTANCE;
    }

    private UpdateExecutor() {
    }

    /**
     * Runs the update; true when every file was replaced and every removed file was removed.
     */
    public synchronized boolean execute(UpdateCallBack callBack) {
        try {
            String url = CloudCenter.getInstance().acquireUrlByKind("jar10.update");
            // Without an address the update fails before any file is touched.
            if (StringUtils.isEmpty(url)) {
                throw new UpdateException("no update server address (jar10.update)");
            }
            JSONObject build = new JSONObject(HttpToolbox.get(url));
            List<DownloadItem> items = new ArrayList<DownloadItem>();
            long total = 0;
            JSONArray server = build.optJSONArray("server");
            // A build with no "server" array downloads nothing but still goes on to the removals.
            for (int i = 0; server != null && i < server.length(); i++) {
                DownloadItem item = new DownloadItem(server.optJSONObject(i));
                items.add(item);
                // The total is the sum of the listed sizes; files of 1000 and 2500 bytes give
                // 3500.
                total += item.getSize();
            }
            UpdateProcessBean process = new UpdateProcessBean(items.size(), total);
            callBack.updateProgress(process);
            File lib = new File(WorkContext.getCurrent().getPath(), LIB);
            // All downloads come before any removal, so a failed download leaves every file the
            // build drops in place.
            for (DownloadItem item : items) {
                download(item, target(lib, item.getName()), process, callBack);
                // A file counts as done only after its move over the target succeeded.
                process.setDownloadedFiles(process.getDownloadedFiles() + 1);
                callBack.updateProgress(process);
            }
            JSONArray removed = build.optJSONArray("delete");
            for (int i = 0; removed != null && i < removed.length(); i++) {
                File file = target(lib, removed.getString(i));
                // A listed file that is already gone is skipped, not treated as a failure.
                if (file.exists()) {
                    Command command = file.getName().endsWith(".jar") ? new DeleteJars(file.getPath()) : new DeleteOtherFiles(file.getPath());
                    if (!command.execute(callBack)) {
                        throw new UpdateException("cannot remove " + file.getName());
                    }
                }
            }
            FineLoggerFactory.getLogger().info("jars updated to build {}", build.optString("buildNO"));
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("jar update failed: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * The file of the name in the lib folder; a name leading out of it is refused.
     */
    private static File target(File lib, String name) throws UpdateException {
        // A name must stay directly inside lib: "../x.jar" and "sub/a.jar" are refused, as are an
        // empty name and any name holding "..".
        if (StringUtils.isEmpty(name) || name.contains("/") || name.contains("\\") || name.contains("..")) {
            throw new UpdateException("not a file name of the lib folder: " + name);
        }
        return new File(lib, name);
    }

    private static void download(DownloadItem item, File target, UpdateProcessBean process, UpdateCallBack callBack) throws Exception {
        process.setName(item.getName());
        process.setDownloadLength(0);
        callBack.updateProgress(process);
        target.getParentFile().mkdirs();
        // The partial file sits in the target's own folder, so the final move stays within one
        // folder.
        File part = new File(target.getParentFile(), target.getName() + ".download");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        long length = 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new UpdateException("HTTP " + connection.getResponseCode() + " downloading " + item.getName());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[BUFFER];
                int read;
                // read gives -1 at the end of the stream; the buffer is never empty, so 0 does not
                // occur.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    md5.update(buffer, 0, read);
                    length += read;
                    process.setDownloadLength(length);
                    callBack.updateProgress(process);
                }
            }
            String digest = hex(md5.digest());
            // Both must match: the size catches a cut-off stream, the MD5 catches changed bytes.
            // The case is ignored because hex writes lower case.
            if (length != item.getSize() || !digest.equalsIgnoreCase(item.getMd5())) {
                throw new UpdateException("the download of " + item.getName() + " does not match its size and MD5");
            }
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UpdateException(e.getMessage());
        } finally {
            connection.disconnect();
            // After a move the partial file no longer exists; after a failure it is deleted, so no
            // half-written file stays in lib.
            Files.deleteIfExists(part.toPath());
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives 0..255, so byte -1 prints as "ff". Two digits per byte make the 16 MD5
            // bytes 32 characters.
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
