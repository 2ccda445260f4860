// Stand-in for the platform's plug-in store page settings: the properties of the store page
// resources installed in the work folder.
package com.fr.plugin;

import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the plug-in store page settings: {@code resources/plugin_store/store.properties}
 * of the work folder, read again by {@link #refreshProps()} after the resources are installed.
 */
public class PluginStoreConstants {

    private static volatile Properties props = new Properties();

    public static void refreshProps() {
        Properties loaded = new Properties();
        File file = new File(WorkContext.getCurrent().getPath(), "resources/plugin_store/store.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                loaded.load(in);
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        props = loaded;
    }
}
