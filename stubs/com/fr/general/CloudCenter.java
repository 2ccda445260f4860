// Stand-in for the platform's cloud centre address book: addresses and settings by kind, read from
// the work folder's config/cloud.properties (no remote cloud centre is asked).
package com.fr.general;

import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the platform's cloud centre: the value of a kind (an address or a setting such as a
 * cron) comes from {@code config/cloud.properties} in the work folder, else the default given.
 */
public class CloudCenter {

    private static final CloudCenter INSTANCE = new CloudCenter();

    public static CloudCenter getInstance() {
        return INSTANCE;
    }

    public String acquireUrlByKind(String kind) {
        return acquireUrlByKind(kind, null);
    }

    public String acquireUrlByKind(String kind, String defaultValue) {
        File file = new File(new File(WorkContext.getCurrent().getPath(), "config"), "cloud.properties");
        if (!file.isFile()) {
            return defaultValue;
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return defaultValue;
        }
        return properties.getProperty(kind, defaultValue);
    }
}
