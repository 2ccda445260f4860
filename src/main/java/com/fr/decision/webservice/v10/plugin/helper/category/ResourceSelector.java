/*
 * Fetches the plug-in store page as a zip and unpacks it into a folder of the current work folder,
 * then serves that folder's index.html as the store page. The steps must run in order: download()
 * writes the zip to a cache path, install() clears the page folder, unpacks that zip into it and
 * deletes the zip. The work folder is looked up on each call, so every path follows the current
 * workspace. The same index.html file decides both what mainResource() returns and what
 * checkResourceExist() reports.
 */
package com.fr.decision.webservice.v10.plugin.helper.category;

import com.fr.decision.webservice.bean.plugin.store.ProjectInfoBean;
import com.fr.general.CloudCenter;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The plug-in store page resources: a zip fetched from the store's address
 * "plugin.store.resource" and unpacked into {@code resources/plugin_store} of the work folder,
 * whose {@code index.html} is the store page.
 */
public class ResourceSelector {

    /**
     * One shared instance; it keeps no state of its own, since every path comes from the current
     * workspace.
     */
    private static final ResourceSelector INSTANCE = new ResourceSelector();

    /**
     * In milliseconds, used for both the connect and the read timeout, so each step may wait up to
     * 10 seconds.
     */
    private static final int TIMEOUT = 10000;

    private static final String FOLDER = "resources/plugin_store";

    /**
     * Relative to the work folder; install() reads the zip from here and deletes it when it is
     * done.
     */
    private static final String DOWNLOAD = "cache/plugin_store.zip";

    /**
     * The resources of this deployment (one kind for a folder and a war deployment).
     */
    public static ResourceSelector select() {
        return INSTANCE;
    }

    /**
     * The store page; a short page saying how to install it while it is not installed.
     */
    public String mainResource(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // The same file test as in checkResourceExist(), so the page is served exactly when the
        // store is reported as installed.
        File index = new File(folder(), "index.html");
        if (index.isFile()) {
            return new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        }
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Plug-in store</title></head>"
                + "<body><p>The plug-in store page is not installed: POST /v10/plugin/store/update installs it.</p></body></html>";
    }

    /**
     * Fetches the store page resources from the store.
     */
    public void download() throws Exception {
        String address = CloudCenter.getInstance().acquireUrlByKind("plugin.store.resource");
        if (address == null || address.isEmpty()) {
            throw new IOException("no address of the plug-in store page resources");
        }
        // Only a 200 answer is accepted; any other code is thrown with that code in the message.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("the plug-in store page resources cannot be had: HTTP " + connection.getResponseCode());
            }
            File target = new File(WorkContext.getCurrent().getPath(), DOWNLOAD);
            // Creates the cache folder on first use, because Files.copy does not create parent
            // folders.
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                // Overwrites a zip left over from an earlier download.
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // Runs on both success and failure, so the connection is released even when the status
            // check throws.
            connection.disconnect();
        }
    }

    /**
     * Unpacks the fetched resources in place of the installed ones.
     */
    public void install() throws IOException {
        File zip = new File(WorkContext.getCurrent().getPath(), DOWNLOAD);
        Path root = folder().toPath().toAbsolutePath().normalize();
        // The old page is removed before unpacking, so no file from an earlier version is left
        // behind.
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                // Reverse path order puts every child before its parent (for example "a/b/c.js"
                // before "a/b"), so each folder is empty by the time it is deleted.
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            }
        }
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against the page folder and normalized; a name such as
                // "../x" lands outside it and is refused at the next step.
                Path path = root.resolve(entry.getName()).normalize();
                if (!path.startsWith(root)) {
                    throw new IOException("entry out of the store page folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    // Zip files may list a file without listing its folder first, so the parent
                    // folder is created for every file entry.
                    Files.createDirectories(path.getParent());
                    try (InputStream in = file.getInputStream(entry)) {
                        Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        Files.delete(zip.toPath());
    }

    public void checkResourceExist(ProjectInfoBean projectInfoBean) {
        projectInfoBean.setResourceExist(new File(folder(), "index.html").isFile());
    }

    private static File folder() {
        return new File(WorkContext.getCurrent().getPath(), FOLDER);
    }
}
