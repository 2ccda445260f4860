// Stand-in for the remote update server, which cannot be had here: a small HTTP server on this
// machine answering the latest build with its jar list, the change log and the jar downloads from
// the work folder's update-server folder. Its addresses are written to the cloud centre settings
// (config/cloud.properties).
package com.fr.update;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.general.CloudCenter;
import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the update server. It listens on 127.0.0.1 at the port of the setting
 * "update.server.port" in config/cloud.properties (a free port when absent) and sets the update
 * addresses there that are missing or point at this machine. It reads the work folder's
 * {@code update-server} folder on each request:
 * <ul>
 * <li>{@code build.properties}: {@code buildNO}, {@code version} and {@code delete} (file names
 * the build no longer has, comma separated);</li>
 * <li>{@code jars/}: the build's files, listed with size, MD5 and download address;</li>
 * <li>{@code changelog.json}: entries {@code {"product","title","update","create"}} with times as
 * {@code yyyy-MM-dd HH:mm:ss}, answered by product and by update day within start and end.</li>
 * </ul>
 * The version of build.properties is published as the push notice "update.push" when the server
 * starts.
 */
public class UpdateServer {

    private static final String FOLDER = "update-server";

    private static final String PORT_KEY = "update.server.port";

    private static final String LOCAL = "http://localhost:";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static HttpServer server;

    /**
     * Starts the server once and writes its addresses and the push notice of its build to the
     * cloud centre settings of the current work folder.
     */
    public static synchronized void start() throws IOException {
        Map<String, String> paths = new LinkedHashMap<String, String>();
        paths.put("jar10.update", "/build");
        paths.put("js10.update", "/build");
        paths.put("changelog10", "/changelog?product=DESIGN");
        Map<String, String> values = new HashMap<String, String>();
        String version = build().getProperty("version", "").trim();
        if (version.isEmpty()) {
            values.put("update.push", null);
        } else {
            Map<String, String> push = new HashMap<String, String>();
            push.put("version", version);
            values.put("update.push", MAPPER.writeValueAsString(push));
        }
        server = CloudCenter.serve(server, PORT_KEY, new Handler(), paths, values);
        String base = LOCAL + server.getAddress().getPort();
        FineLoggerFactory.getLogger().info("update server stand-in at {}", base);
    }

    private static File folder() {
        return new File(WorkContext.getCurrent().getPath(), FOLDER);
    }

    private static Properties build() throws IOException {
        Properties build = new Properties();
        File file = new File(folder(), "build.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                build.load(in);
            }
        }
        return build;
    }

    private static class Handler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                if ("/build".equals(path)) {
                    json(exchange, buildList(exchange));
                } else if ("/changelog".equals(path)) {
                    json(exchange, changelog(query));
                } else if ("/download".equals(path)) {
                    File jar = new File(new File(folder(), "jars"), String.valueOf(query.get("name")));
                    boolean plain = query.get("name") != null && !query.get("name").contains("/") && !query.get("name").contains("\\")
                            && !query.get("name").contains("..");
                    if (plain && jar.isFile()) {
                        send(exchange, 200, Files.readAllBytes(jar.toPath()), "application/java-archive");
                    } else {
                        send(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8), "text/plain");
                    }
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                send(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        }

        private static Map<String, Object> buildList(HttpExchange exchange) throws Exception {
            Properties build = build();
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("buildNO", build.getProperty("buildNO", ""));
            result.put("version", build.getProperty("version", ""));
            List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
            File[] jars = new File(folder(), "jars").listFiles();
            if (jars != null) {
                Arrays.sort(jars);
                String base = LOCAL + exchange.getLocalAddress().getPort() + "/download?name=";
                for (File jar : jars) {
                    if (jar.isFile()) {
                        byte[] bytes = Files.readAllBytes(jar.toPath());
                        Map<String, Object> item = new LinkedHashMap<String, Object>();
                        item.put("name", jar.getName());
                        item.put("size", bytes.length);
                        item.put("md5", md5(bytes));
                        item.put("url", base + URLEncoder.encode(jar.getName(), "UTF-8"));
                        files.add(item);
                    }
                }
            }
            result.put("server", files);
            List<String> removed = new ArrayList<String>();
            for (String name : build.getProperty("delete", "").split(",")) {
                if (!name.trim().isEmpty()) {
                    removed.add(name.trim());
                }
            }
            result.put("delete", removed);
            return result;
        }

        private static List<Map<String, String>> changelog(Map<String, String> query) throws Exception {
            List<Map<String, String>> result = new ArrayList<Map<String, String>>();
            File file = new File(folder(), "changelog.json");
            if (!file.isFile()) {
                return result;
            }
            List<Map<String, String>> entries = MAPPER.readValue(file, new TypeReference<List<Map<String, String>>>() {
            });
            SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat answered = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date start = day.parse(query.get("start"));
            Date end = new Date(day.parse(query.get("end")).getTime() + 24L * 3600 * 1000);
            for (Map<String, String> entry : entries) {
                Date update = stored.parse(entry.get("update"));
                if (String.valueOf(entry.get("product")).equalsIgnoreCase(query.get("product"))
                        && !update.before(start) && update.before(end)) {
                    Map<String, String> item = new LinkedHashMap<String, String>();
                    item.put("title", entry.get("title"));
                    item.put("update", answered.format(update));
                    item.put("create", answered.format(stored.parse(entry.get("create"))));
                    result.add(item);
                }
            }
            return result;
        }

        private static String md5(byte[] bytes) throws Exception {
            StringBuilder text = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                text.append(String.format("%02x", b & 0xff));
            }
            return text.toString();
        }

        private static Map<String, String> query(String raw) throws IOException {
            Map<String, String> values = new HashMap<String, String>();
            if (raw == null) {
                return values;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return values;
        }

        private static void json(HttpExchange exchange, Object value) throws IOException {
            send(exchange, 200, MAPPER.writeValueAsBytes(value), "application/json;charset=UTF-8");
        }

        private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
