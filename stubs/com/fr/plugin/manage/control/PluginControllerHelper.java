// Stand-in for the platform's online plug-in tasks: a plug-in is downloaded from the plug-in
// store (the address "plugin.download" of the cloud centre settings) and installed or updated.
package com.fr.plugin.manage.control;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.general.CloudCenter;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.manage.PluginManager;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the online plug-in tasks: the plug-in's zip is fetched from the store's download
 * address with its id and version, then handed to the plug-in controller. A store answer of 402
 * (not paid for) or 404 (no such plug-in) ends the task with that error.
 */
public class PluginControllerHelper {

    private static final int TIMEOUT = 10000;

    private static final ExecutorService DOWNLOADS = Executors.newSingleThreadExecutor(new NamedThreadFactory("plugin-download"));

    public static void installOnline(final PluginMarker marker, final ProgressCallback callback) {
        DOWNLOADS.submit(new Runnable() {
            @Override
            public void run() {
                File zip = new File(WorkContext.getCurrent().getPath(), "cache/plugin-download/" + marker.getPluginID() + ".zip");
                PluginBaseErrorCode error = download(marker, zip);
                if (error != null) {
                    callback.done(PluginTaskResult.fail(error, PluginTask.installTask(marker)));
                    return;
                }
                callback.updateProgress("downloaded", 0.05);
                PluginManager.getController().install(zip, callback);
            }
        });
    }

    public static void updateOnline(final PluginMarker from, final PluginMarker to, final ProgressCallback callback) {
        DOWNLOADS.submit(new Runnable() {
            @Override
            public void run() {
                File zip = new File(WorkContext.getCurrent().getPath(), "cache/plugin-download/" + to.getPluginID() + ".zip");
                PluginBaseErrorCode error = download(to, zip);
                if (error != null) {
                    callback.done(PluginTaskResult.fail(error, PluginTask.updateTask(from, to)));
                    return;
                }
                callback.updateProgress("downloaded", 0.05);
                PluginManager.getController().update(zip, callback);
            }
        });
    }

    /**
     * Fetches the plug-in's zip into the file; the error, or null when it is there.
     */
    private static PluginBaseErrorCode download(PluginMarker marker, File target) {
        String address = CloudCenter.getInstance().acquireUrlByKind("plugin.download");
        if (address == null || address.isEmpty()) {
            return PluginBaseErrorCode.DOWNLOAD_FAILED;
        }
        try {
            URL url = new URL(address + (address.indexOf('?') < 0 ? "?" : "&") + "id=" + URLEncoder.encode(marker.getPluginID(), "UTF-8")
                    + "&version=" + URLEncoder.encode(marker.getVersion() == null ? "" : marker.getVersion(), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                    return PluginBaseErrorCode.NOT_PURCHASED;
                }
                if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                    return PluginBaseErrorCode.NOT_FOUND_IN_STORE;
                }
                if (status != HttpURLConnection.HTTP_OK) {
                    return PluginBaseErrorCode.DOWNLOAD_FAILED;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return PluginBaseErrorCode.DOWNLOAD_FAILED;
        }
    }
}
