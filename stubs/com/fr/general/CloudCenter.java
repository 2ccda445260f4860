// Stand-in for the platform's cloud centre address book: addresses and settings by kind, read from
// the work folder's config/cloud.properties (no remote cloud centre is asked).
package com.fr.general;

import com.fr.workspace.WorkContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the platform's cloud centre: the value of a kind (an address or a setting such as a
 * cron) comes from {@code config/cloud.properties} in the work folder, else the default given.
 */
public class CloudCenter {

    private static final CloudCenter INSTANCE = new CloudCenter();

    private static final String LOCAL = "http://localhost:";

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

    /**
     * Puts a stand-in server of this machine in the settings: starts it (unless it runs) on the
     * loopback address at the port of the setting {@code portKey}, a free port when absent; writes
     * each address (the server's base and the path) where the setting is missing or already points
     * at this machine, and each value as it is (a null value removes the setting).
     */
    public static synchronized HttpServer serve(HttpServer running, String portKey, HttpHandler handler,
                                                Map<String, String> paths, Map<String, String> values) throws IOException {
        File file = new File(new File(WorkContext.getCurrent().getPath(), "config"), "cloud.properties");
        Properties settings = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        HttpServer server = running;
        if (server == null) {
            int port = Integer.parseInt(settings.getProperty(portKey, "0").trim());
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", handler);
            server.start();
        }
        String base = LOCAL + server.getAddress().getPort();
        for (Map.Entry<String, String> entry : paths.entrySet()) {
            String old = settings.getProperty(entry.getKey());
            if (old == null || old.startsWith(LOCAL)) {
                settings.setProperty(entry.getKey(), base + entry.getValue());
            }
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                settings.remove(entry.getKey());
            } else {
                settings.setProperty(entry.getKey(), entry.getValue());
            }
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, "cloud centre settings");
        }
        return server;
    }
}
