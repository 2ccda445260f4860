// Stand-in for the remote plug-in store server, which cannot be had here: a small HTTP server on
// this machine that answers the store's category, list, search and download requests from the
// plug-in zips in the work folder's plugin-store folder. Its addresses are written to the cloud
// centre settings (config/cloud.properties); a priced plug-in is answered as not paid for.
package com.fr.plugin.store;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.general.CloudCenter;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.basic.version.Version;
import com.fr.workspace.WorkContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the plug-in store server. It listens on 127.0.0.1 at the port of the setting
 * "plugin.store.port" in config/cloud.properties (a free port when absent) and sets the store
 * addresses there that are missing or point at this machine. The catalogue is read from the
 * {@code plugin-store/*.zip} files of the work folder on each request: each zip's plugin.xml gives
 * id, name, version, env-version, price, category, seller ("official" or "developer"), scope
 * ("universal" or "program") and description. Lists show the newest version of each plug-in; a
 * download of a priced plug-in is answered 402 (not paid for), of an unknown one 404. The
 * community account pages answer 503: no community server is reached.
 */
public class PluginStoreServer {

    private static final String FOLDER = "plugin-store";

    private static final String PORT_KEY = "plugin.store.port";

    private static final String LOCAL = "http://localhost:";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static HttpServer server;

    /**
     * Starts the server once and writes its addresses to the cloud centre settings of the current
     * work folder.
     */
    public static synchronized void start() throws IOException {
        Map<String, String> paths = new LinkedHashMap<String, String>();
        paths.put("shop.plugin.plist", "/plist");
        paths.put("shop.plugin.category", "/category");
        paths.put("shop.plugin.feature", "/feature");
        paths.put("shop.plugin.store", "/search?field=all");
        paths.put("plugin.searchAPI", "/latest");
        paths.put("plugin.download", "/download");
        paths.put("plugin.url.prefix", "/shop");
        paths.put("plugin.store.resource", "/resource");
        paths.put("bbs.test", "/bbs/test");
        paths.put("bbs.register", "/bbs/register");
        paths.put("bbs.reset", "/bbs/reset");
        server = CloudCenter.serve(server, PORT_KEY, new Handler(), paths, new HashMap<String, String>());
        String base = LOCAL + server.getAddress().getPort();
        FineLoggerFactory.getLogger().info("plug-in store stand-in at {}", base);
    }

    /**
     * The plug-ins of the store folder, all versions.
     */
    private static List<Map<String, Object>> catalogue() {
        List<Map<String, Object>> plugins = new ArrayList<Map<String, Object>>();
        File[] zips = new File(WorkContext.getCurrent().getPath(), FOLDER).listFiles();
        if (zips == null) {
            return plugins;
        }
        Arrays.sort(zips);
        for (File zip : zips) {
            if (!zip.getName().endsWith(".zip")) {
                continue;
            }
            try (ZipFile file = new ZipFile(zip)) {
                ZipEntry entry = file.getEntry("plugin.xml");
                if (entry == null) {
                    continue;
                }
                Element root;
                try (InputStream in = file.getInputStream(entry)) {
                    root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                }
                Map<String, Object> plugin = new LinkedHashMap<String, Object>();
                plugin.put("id", text(root, "id"));
                plugin.put("name", text(root, "name"));
                plugin.put("version", text(root, "version"));
                plugin.put("envVersion", text(root, "env-version"));
                String price = text(root, "price");
                plugin.put("price", price.isEmpty() ? 0.0 : Double.parseDouble(price));
                plugin.put("categoryId", text(root, "category").toLowerCase().replace('-', '_'));
                plugin.put("category", text(root, "category"));
                plugin.put("seller", text(root, "seller"));
                plugin.put("scope", text(root, "scope"));
                plugin.put("description", text(root, "description"));
                plugin.put("file", zip.getName());
                plugins.add(plugin);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().warn("store file " + zip + " cannot be read: " + e.getMessage());
            }
        }
        return plugins;
    }

    /**
     * The newest version of each plug-in.
     */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> plugins) {
        Map<Object, Map<String, Object>> byId = new LinkedHashMap<Object, Map<String, Object>>();
        for (Map<String, Object> plugin : plugins) {
            Map<String, Object> known = byId.get(plugin.get("id"));
            if (known == null || Version.create((String) plugin.get("version")).compareTo(Version.create((String) known.get("version"))) > 0) {
                byId.put(plugin.get("id"), plugin);
            }
        }
        return new ArrayList<Map<String, Object>>(byId.values());
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * Whether the value fits the filter code: empty takes all, 1 the first value, 2 the second.
     */
    private static boolean matches(String wanted, String one, String two, String value) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        return ("1".equals(wanted) && one.equals(value)) || ("2".equals(wanted) && two.equals(value));
    }

    private static class Handler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                List<Map<String, Object>> plugins = newest(catalogue());
                if ("/category".equals(path)) {
                    Map<Object, Map<String, Object>> categories = new LinkedHashMap<Object, Map<String, Object>>();
                    for (Map<String, Object> plugin : plugins) {
                        if (!"".equals(plugin.get("categoryId"))) {
                            Map<String, Object> category = new LinkedHashMap<String, Object>();
                            category.put("id", plugin.get("categoryId"));
                            category.put("name", plugin.get("category"));
                            categories.put(plugin.get("categoryId"), category);
                        }
                    }
                    json(exchange, new ArrayList<Object>(categories.values()));
                } else if ("/feature".equals(path)) {
                    json(exchange, plugins);
                } else if ("/plist".equals(path)) {
                    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> plugin : plugins) {
                        String cid = query.get("cid");
                        boolean free = ((Double) plugin.get("price")) == 0;
                        if ((cid == null || cid.isEmpty() || cid.equals(plugin.get("categoryId")))
                                && matches(query.get("seller"), "official", "developer", (String) plugin.get("seller"))
                                && matches(query.get("fee"), "free", "charge", free ? "free" : "charge")
                                && matches(query.get("scope"), "universal", "program", (String) plugin.get("scope"))) {
                            result.add(plugin);
                        }
                    }
                    json(exchange, result(result));
                } else if ("/search".equals(path)) {
                    String keyword = query.containsKey("keyword") ? query.get("keyword").toLowerCase() : "";
                    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> plugin : plugins) {
                        if ((plugin.get("id") + " " + plugin.get("name") + " " + plugin.get("description")).toLowerCase().contains(keyword)) {
                            result.add(plugin);
                        }
                    }
                    json(exchange, result(result));
                } else if ("/latest".equals(path)) {
                    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> plugin : plugins) {
                        if (plugin.get("id").equals(query.get("keyword"))) {
                            result.add(plugin);
                        }
                    }
                    json(exchange, result(result));
                } else if ("/download".equals(path)) {
                    download(exchange, query);
                } else if ("/resource".equals(path)) {
                    File resource = new File(new File(WorkContext.getCurrent().getPath(), FOLDER), "store-resource.zip");
                    send(exchange, resource.isFile() ? 200 : 404, resource.isFile() ? Files.readAllBytes(resource.toPath())
                            : "no store page resources".getBytes(StandardCharsets.UTF_8), "application/zip");
                } else if ("/bbs/test".equals(path)) {
                    send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
                } else if (path.startsWith("/bbs/") || "/shop".equals(path)) {
                    send(exchange, 503, "the community and store pages are not available on this machine".getBytes(StandardCharsets.UTF_8), "text/plain");
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                send(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        }

        private void download(HttpExchange exchange, Map<String, String> query) throws IOException {
            for (Map<String, Object> plugin : catalogue()) {
                if (plugin.get("id").equals(query.get("id")) && plugin.get("version").equals(query.get("version"))) {
                    if (((Double) plugin.get("price")) > 0) {
                        send(exchange, 402, "not paid for".getBytes(StandardCharsets.UTF_8), "text/plain");
                    } else {
                        File zip = new File(new File(WorkContext.getCurrent().getPath(), FOLDER), (String) plugin.get("file"));
                        send(exchange, 200, Files.readAllBytes(zip.toPath()), "application/zip");
                    }
                    return;
                }
            }
            send(exchange, 404, "no such plug-in".getBytes(StandardCharsets.UTF_8), "text/plain");
        }

        private static Map<String, Object> result(List<Map<String, Object>> plugins) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result", plugins);
            return result;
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
