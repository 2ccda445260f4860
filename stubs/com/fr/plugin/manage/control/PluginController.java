// Stand-in for the platform's plug-in controller: installs, updates, uninstalls, enables and
// disables the plug-ins of the work folder's plugins folder, and backs that folder up.
package com.fr.plugin.manage.control;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.basic.version.Version;
import com.fr.plugin.basic.version.VersionIntervalFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.manage.PluginManager;
import com.fr.workspace.WorkContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the plug-in controller. A plug-in file is a zip holding a {@code plugin.xml} (id,
 * name, version, env-version, ...) and its jars; installing unpacks it into
 * {@code plugins/<id>} of the work folder, updating replaces the plug-in of the same id, and
 * uninstalling removes the folder. Enabling and disabling write the "active" element of the
 * plug-in's plugin.xml. These tasks run one after the other on a task thread and report to their
 * callbacks, after the task's kind is fired as an event with the result; backup and restore run in
 * the caller's thread.
 */
public class PluginController {

    private static final String PLUGIN_XML = "plugin.xml";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("plugin-task"));

    public static File pluginsFolder() {
        return new File(WorkContext.getCurrent().getPath(), "plugins");
    }

    public void install(File zip, ProgressCallback callback) {
        submitFile(zip, false, callback);
    }

    public void update(File zip, ProgressCallback callback) {
        submitFile(zip, true, callback);
    }

    /**
     * Removes the plug-in's folder; with force also a plug-in whose plugin.xml cannot be read (its
     * folder named by the id).
     */
    public void uninstall(final PluginMarker marker, final boolean force, final PluginTaskCallback callback) {
        submit(callback, new Task() {
            @Override
            public PluginTaskResult run() throws Exception {
                PluginTask task = new PluginTask(PluginTask.Kind.UNINSTALL, marker, marker);
                File folder = folderOf(marker.getPluginID());
                if (folder == null && force && new File(pluginsFolder(), marker.getPluginID()).isDirectory()) {
                    folder = new File(pluginsFolder(), marker.getPluginID());
                }
                if (folder == null) {
                    return PluginTaskResult.fail(PluginBaseErrorCode.NOT_INSTALLED, task);
                }
                deleteTree(folder.toPath());
                return PluginTaskResult.success(task);
            }
        });
    }

    public void enable(PluginMarker marker, PluginTaskCallback callback) {
        submitActive(marker, true, callback);
    }

    public void forbid(PluginMarker marker, PluginTaskCallback callback) {
        submitActive(marker, false, callback);
    }

    /**
     * Copies every plug-in folder into the folder given.
     */
    public PluginTaskResult backup(File target) {
        try {
            target.mkdirs();
            copyTree(pluginsFolder().toPath(), target.toPath());
            return PluginTaskResult.success(null);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return PluginTaskResult.fail(PluginBaseErrorCode.IO_FAILED, null);
        }
    }

    /**
     * Puts the plug-ins of the backup folder in place of the installed ones; the backup folder is
     * moved (taken up) into place.
     */
    public PluginTaskResult restoreBackup(File backup) {
        if (!backup.isDirectory()) {
            return PluginTaskResult.fail(PluginBaseErrorCode.IO_FAILED, null);
        }
        try {
            synchronized (this) {
                deleteTree(pluginsFolder().toPath());
                pluginsFolder().getParentFile().mkdirs();
                try {
                    Files.move(backup.toPath(), pluginsFolder().toPath());
                } catch (IOException e) {
                    copyTree(backup.toPath(), pluginsFolder().toPath());
                    deleteTree(backup.toPath());
                }
            }
            return PluginTaskResult.success(null);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return PluginTaskResult.fail(PluginBaseErrorCode.IO_FAILED, null);
        }
    }

    /**
     * The file is copied when it is handed in, as the caller may write the next one to the same
     * place before the task runs.
     */
    private void submitFile(File zip, final boolean update, final ProgressCallback callback) {
        final File copy;
        try {
            copy = File.createTempFile("plugin", ".zip");
            Files.copy(zip.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            callback.done(PluginTaskResult.fail(PluginBaseErrorCode.IO_FAILED, null));
            return;
        }
        submit(callback, new Task() {
            @Override
            public PluginTaskResult run() throws Exception {
                try {
                    return installFile(copy, update, callback);
                } finally {
                    copy.delete();
                }
            }
        });
    }

    private void submitActive(final PluginMarker marker, final boolean active, PluginTaskCallback callback) {
        submit(callback, new Task() {
            @Override
            public PluginTaskResult run() throws Exception {
                PluginTask task = new PluginTask(active ? PluginTask.Kind.ENABLE : PluginTask.Kind.FORBID, marker, marker);
                File folder = folderOf(marker.getPluginID());
                if (folder == null) {
                    return PluginTaskResult.fail(PluginBaseErrorCode.NOT_INSTALLED, task);
                }
                File xml = new File(folder, PLUGIN_XML);
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
                Element root = document.getDocumentElement();
                NodeList nodes = root.getElementsByTagName("active");
                Element element = nodes.getLength() > 0 ? (Element) nodes.item(0) : (Element) root.appendChild(document.createElement("active"));
                element.setTextContent(active ? "yes" : "no");
                File written = new File(folder, PLUGIN_XML + ".new");
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(written));
                Files.move(written.toPath(), xml.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                return PluginTaskResult.success(task);
            }
        });
    }

    private void submit(final PluginTaskCallback callback, final Task task) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                PluginTaskResult result;
                try {
                    synchronized (PluginController.this) {
                        result = task.run();
                    }
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    result = PluginTaskResult.fail(PluginBaseErrorCode.IO_FAILED, null);
                }
                if (result.getCurrentTask() != null) {
                    EventDispatcher.fire(result.getCurrentTask().getKind(), result);
                }
                if (callback != null) {
                    callback.done(result);
                }
            }
        });
    }

    private PluginTaskResult installFile(File zip, boolean update, ProgressCallback callback) throws Exception {
        callback.updateProgress("read", 0.1);
        Element root = readPluginXml(zip);
        String id = root == null ? "" : text(root, "id");
        String version = root == null ? "" : text(root, "version");
        if (id.isEmpty() || version.isEmpty() || !id.matches("[\\w.\\-]+")) {
            return PluginTaskResult.fail(PluginBaseErrorCode.INVALID_PLUGIN_FILE, null);
        }
        PluginMarker marker = PluginMarker.create(id, version);
        File installed = folderOf(id);
        PluginTask task = installed == null ? PluginTask.installTask(marker)
                : PluginTask.updateTask(PluginMarker.create(id, PluginManager.getContext(id).getVersion()), marker);
        if (!VersionIntervalFactory.create(text(root, "env-version")).contain(Version.currentEnvVersion())) {
            return PluginTaskResult.fail(PluginBaseErrorCode.ENV_VERSION_MISMATCH, task);
        }
        if (!update && installed != null) {
            return PluginTaskResult.fail(PluginBaseErrorCode.ALREADY_INSTALLED, task);
        }
        if (update && installed == null) {
            return PluginTaskResult.fail(PluginBaseErrorCode.NOT_INSTALLED, task);
        }
        File unpacked = new File(WorkContext.getCurrent().getPath(), "cache/plugin-unpack/" + id);
        deleteTree(unpacked.toPath());
        unzip(zip, unpacked);
        callback.updateProgress("unpacked", 0.7);
        if (installed != null) {
            deleteTree(installed.toPath());
        }
        pluginsFolder().mkdirs();
        copyTree(unpacked.toPath(), new File(pluginsFolder(), id).toPath());
        deleteTree(unpacked.toPath());
        callback.updateProgress("installed", 1.0);
        return PluginTaskResult.success(task);
    }

    /**
     * The root element of the zip's plugin.xml; null when it has none or it is no XML.
     */
    private static Element readPluginXml(File zip) {
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry entry = file.getEntry(PLUGIN_XML);
            if (entry == null) {
                return null;
            }
            try (InputStream in = file.getInputStream(entry)) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("not a plug-in file " + zip + ": " + e.getMessage());
            return null;
        }
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static File folderOf(String id) {
        File[] folders = pluginsFolder().listFiles();
        for (int i = 0; folders != null && i < folders.length; i++) {
            if (new File(folders[i], PLUGIN_XML).isFile() && id.equals(idOf(folders[i]))) {
                return folders[i];
            }
        }
        return null;
    }

    private static String idOf(File folder) {
        try {
            return new PluginContext(folder).getID();
        } catch (Exception e) {
            return null;
        }
    }

    private static void unzip(File zip, File target) throws IOException {
        Path root = target.toPath().toAbsolutePath().normalize();
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path path = root.resolve(entry.getName()).normalize();
                if (!path.startsWith(root)) {
                    throw new IOException("entry out of the plug-in folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    Files.createDirectories(path.getParent());
                    try (InputStream in = file.getInputStream(entry)) {
                        Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    private static void copyTree(final Path source, final Path target) throws IOException {
        if (!Files.isDirectory(source)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.getParent());
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        }
    }

    private interface Task {
        PluginTaskResult run() throws Exception;
    }
}
