package com.fr.decision.webservice.v10.map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fr.workspace.WorkContext;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The map editor's data in the work folder, under {@code assets/map}:
 * <ul>
 * <li>{@code maps/}: the map tree. A node path such as {@code China/Beijing} names a folder; a
 * folder holding {@code map.json} is a map (an image map when its JSON says {@code "imageMap": true},
 * with its picture in {@code image.<ext>}), any other folder only groups maps.</li>
 * <li>{@code layers.json}: the background layers, each a GIS tile layer or a WMS layer.</li>
 * </ul>
 * The {@code version} arguments are the API version the page speaks; every version gets the same
 * data here.
 */
public class MapEditService {

    /**
     * A folder holding this file is a map. Without it the folder only groups maps.
     */
    private static final String MAP_FILE = "map.json";

    private static final String IMAGE_NAME = "image";

    private static final String TYPE_GIS = "GIS";

    private static final String TYPE_WMS = "WMS";

    /**
     * Milliseconds, applied to the connect and the read separately.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Any of these in a segment rejects it, as do characters below space.
     */
    private static final String FORBIDDEN_CHARS = "<>:\"|?*";

    /**
     * Maps a content-type subtype or a file extension to the extension the picture is stored
     * under, e.g. "jpeg" becomes "jpg" and "svg+xml" becomes "svg".
     */
    private static final Map<String, String> IMAGE_TYPES = new LinkedHashMap<String, String>();

    static {
        IMAGE_TYPES.put("png", "png");
        IMAGE_TYPES.put("jpeg", "jpg");
        IMAGE_TYPES.put("jpg", "jpg");
        IMAGE_TYPES.put("gif", "gif");
        IMAGE_TYPES.put("svg+xml", "svg");
        IMAGE_TYPES.put("svg", "svg");
    }

    private static final MapEditService INSTANCE = new MapEditService();

    /**
     * One shared mapper serves every call.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private MapEditService() {
    }

    public static MapEditService getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- map entries

    /**
     * Makes a new, empty map called {@code name} under the folder {@code parentPath} (made on the
     * way; empty for the top). When the name is taken the first free name {@code name1},
     * {@code name2}, ... is used. Gives the new map's node path.
     */
    public synchronized String addEntry(String name, String parentPath, boolean isImageMap) throws IOException {
        // Synchronized with the other writers of this instance, so the free-name search and the
        // write cannot interleave.
        String parent = normalize(parentPath, true);
        String entryName = checkName(name);
        File folder = nodeFolder(parent);
        String free = entryName;
        // A taken name is any existing file or folder, not only a map. With "Beijing" and
        // "Beijing1" taken, the new map gets "Beijing2".
        for (int i = 1; new File(folder, free).exists(); i++) {
            free = entryName + i;
        }
        String path = join(parent, free);
        ObjectNode json = mapper.createObjectNode();
        json.put("type", "FeatureCollection");
        json.putArray("features");
        json.put("imageMap", isImageMap);
        // writeJSON makes the new map's folder, and any missing parent folders, before writing.
        writeJSON(new File(nodeFolder(path), MAP_FILE), json);
        return path;
    }

    /**
     * Deletes the map or folder at the node path with everything under it.
     */
    public synchronized void deleteEntry(String dirPath) throws IOException {
        // The empty path is rejected, so the maps root itself can't be deleted this way.
        File folder = existingNode(dirPath);
        deleteAll(folder.toPath());
    }

    /**
     * Moves the map or folder at {@code oldPath} to {@code newPath}, with everything under it. The
     * new path must be free and not inside the old one; its parent folders are made on the way.
     */
    public synchronized void renameEntry(String oldPath, String newPath) throws IOException {
        File from = existingNode(oldPath);
        String oldNode = normalize(oldPath, false);
        String newNode = normalize(newPath, false);
        if (newNode.equals(oldNode)) {
            return;
        }
        // The trailing "/" keeps siblings apart. "China/Beijing2" may take "China/Beijing" but
        // "China/Beijing/x" may not.
        if ((newNode + "/").startsWith(oldNode + "/")) {
            throw new IllegalArgumentException("a map cannot move into itself: " + newNode);
        }
        File to = nodeFolder(newNode);
        if (to.exists()) {
            throw new IllegalArgumentException("map entry already exists: " + newNode);
        }
        // Files.move needs the target's parent to exist.
        to.getParentFile().mkdirs();
        Files.move(from.toPath(), to.toPath());
    }

    /**
     * The map's JSON at the node path.
     */
    public Object getJSON(String nodePath, String version) throws IOException {
        File file = new File(existingNode(nodePath), MAP_FILE);
        // A plain folder has no map.json and is rejected here.
        if (!file.isFile()) {
            throw new IllegalArgumentException("not a map: " + normalize(nodePath, false));
        }
        return mapper.readValue(file, Object.class);
    }

    /**
     * Keeps the JSON object as the map's data at the node path; false when there is no map there.
     */
    public synchronized boolean saveJSON(String dirPath, String jsonData) throws IOException {
        JsonNode json;
        try {
            // The JSON is parsed before the map is looked up, so bad data fails first.
            json = mapper.readTree(jsonData);
        } catch (IOException e) {
            throw new IllegalArgumentException("map data is not JSON: " + e.getMessage(), e);
        }
        // Empty input lands here, whether readTree gives null or a non-object node, and so do
        // arrays and bare values like 42.
        if (json == null || !json.isObject()) {
            throw new IllegalArgumentException("map data is not a JSON object");
        }
        File file = new File(nodeFolder(normalize(dirPath, false)), MAP_FILE);
        if (!file.isFile()) {
            // Unlike getJSON, a missing map gives false instead of throwing.
            return false;
        }
        writeJSON(file, json);
        return true;
    }

    /**
     * The map folder: {@code maps}, the tree of maps and folders (each node with its name, node
     * path, type {@code folder}, {@code map} or {@code imageMap}, and children), and
     * {@code layers}, the background layers.
     */
    public synchronized Map<String, Object> getFolder() throws IOException {
        Map<String, Object> folder = new LinkedHashMap<String, Object>();
        // Synchronized, so the tree is never read halfway through a move or delete.
        folder.put("maps", children(mapsRoot(), ""));
        folder.put("layers", readLayers());
        return folder;
    }

    private List<Map<String, Object>> children(File folder, String path) throws IOException {
        List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing, e.g. before the first map exists. That
        // yields no children.
        if (files == null) {
            return nodes;
        }
        // Names sort by String order, which is case-sensitive: "B" comes before "a".
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        for (File file : files) {
            // Only folders are nodes. map.json, pictures and temp files are left out.
            if (!file.isDirectory()) {
                continue;
            }
            String childPath = join(path, file.getName());
            Map<String, Object> node = new LinkedHashMap<String, Object>();
            node.put("name", file.getName());
            node.put("path", childPath);
            node.put("type", nodeType(file));
            // A map folder may hold further folders, which are listed as its children.
            node.put("children", children(file, childPath));
            nodes.add(node);
        }
        return nodes;
    }

    private String nodeType(File folder) throws IOException {
        File file = new File(folder, MAP_FILE);
        if (!file.isFile()) {
            return "folder";
        }
        // An unreadable map.json throws and fails the whole tree.
        JsonNode json = mapper.readTree(file);
        // Only a value asBoolean reads as true makes an image map. A missing or other value means
        // a plain map.
        return json.path("imageMap").asBoolean(false) ? "imageMap" : "map";
    }

    // ---------------------------------------------------------------- layers

    /**
     * Adds a GIS layer without address called {@code name}, or the first free name
     * {@code name1}, {@code name2}, ...; gives the new layer.
     */
    public synchronized Map<String, Object> addLayerEntry(String name) throws IOException {
        String layerName = checkLayerName(name);
        List<Map<String, Object>> layers = readLayers();
        String free = layerName;
        // With "OSM" and "OSM1" taken, the new layer gets "OSM2". Names compare exactly.
        for (int i = 1; findLayer(layers, free) != null; i++) {
            free = layerName + i;
        }
        Map<String, Object> layer = new LinkedHashMap<String, Object>();
        layer.put("name", free);
        layer.put("type", TYPE_GIS);
        layer.put("layerURL", "");
        layer.put("attribution", "");
        layers.add(layer);
        writeLayers(layers);
        return layer;
    }

    public synchronized void deleteLayerEntry(String name) throws IOException {
        List<Map<String, Object>> layers = readLayers();
        // A missing layer throws before anything is written.
        layers.remove(existingLayer(layers, name));
        writeLayers(layers);
    }

    /**
     * Renames the layer; the new name must be free.
     */
    public synchronized void renameLayerEntry(String oldName, String newName) throws IOException {
        List<Map<String, Object>> layers = readLayers();
        // The old layer must exist before the new name is checked.
        Map<String, Object> layer = existingLayer(layers, oldName);
        String name = checkLayerName(newName);
        // Renaming to the same name writes nothing.
        if (name.equals(layer.get("name"))) {
            return;
        }
        if (findLayer(layers, name) != null) {
            throw new IllegalArgumentException("layer already exists: " + name);
        }
        layer.put("name", name);
        writeLayers(layers);
    }

    /**
     * Makes the layer a GIS tile layer with the tile address (http or https, e.g.
     * {@code http://host/tiles/{z}/{x}/{y}.png}) and attribution text; gives the layer.
     */
    public synchronized Map<String, Object> saveLayerEntry(String name, String attr, String url) throws IOException {
        // The address is checked before the layers are read. A null attribution is stored as "".
        checkHttpURL(url);
        List<Map<String, Object>> layers = readLayers();
        Map<String, Object> layer = existingLayer(layers, name);
        layer.put("type", TYPE_GIS);
        layer.put("layerURL", url);
        layer.put("attribution", attr == null ? "" : attr);
        // Dropping the WMS layer list turns a WMS layer back into a tile layer.
        layer.remove("layers");
        writeLayers(layers);
        return layer;
    }

    /**
     * Makes the layer a WMS layer showing the chosen layers (a JSON array or a comma separated list
     * of layer names) of the WMS server at the address; every chosen layer must be one the server
     * offers. Gives the layer.
     */
    public synchronized Map<String, Object> updateWMSLayerEntry(String url, String name, String layers) throws Exception {
        // Duplicates and blank names are dropped. An empty choice fails before the server is
        // asked.
        List<String> chosen = layerNames(layers);
        if (chosen.isEmpty()) {
            throw new IllegalArgumentException("no WMS layer chosen");
        }
        List<String> offered = new ArrayList<String>();
        // The server is asked inside this synchronized method, so other edits wait for it, up to
        // both timeouts.
        for (Map<String, String> wmsLayer : getWMSLayerEntry(url)) {
            offered.add(wmsLayer.get("name"));
        }
        for (String layerName : chosen) {
            // Names match case-sensitively against the server's Name elements.
            if (!offered.contains(layerName)) {
                throw new IllegalArgumentException("the WMS server has no layer " + layerName);
            }
        }
        List<Map<String, Object>> all = readLayers();
        Map<String, Object> layer = existingLayer(all, name);
        layer.put("type", TYPE_WMS);
        layer.put("layerURL", url);
        layer.put("layers", chosen);
        // Attribution belongs to tile layers only.
        layer.remove("attribution");
        writeLayers(all);
        return layer;
    }

    /**
     * The named layers that the WMS server at the address offers (its GetCapabilities answer),
     * each with its name and title.
     */
    public List<Map<String, String>> getWMSLayerEntry(String url) throws Exception {
        checkHttpURL(url);
        String address = url;
        if (!address.toLowerCase(Locale.ENGLISH).contains("request=getcapabilities")) {
            address += (address.contains("?") ? (address.endsWith("?") || address.endsWith("&") ? "" : "&") : "?")
                    + "SERVICE=WMS&REQUEST=GetCapabilities";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any answer other than 200 fails before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("the WMS server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                return capabilityLayers(parseXML(in));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private Document parseXML(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        // Namespace awareness lets getElementsByTagNameNS("*", "Layer") find Layer in any
        // namespace, e.g. wms:Layer.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(in);
    }

    private List<Map<String, String>> capabilityLayers(Document document) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        // Finds every Layer at any depth, nested ones included, in document order.
        NodeList layers = document.getElementsByTagNameNS("*", "Layer");
        for (int i = 0; i < layers.getLength(); i++) {
            Element layer = (Element) layers.item(i);
            String name = childText(layer, "Name");
            // A Layer without a Name only groups others and is not offered.
            if (name == null || name.isEmpty()) {
                continue;
            }
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("name", name);
            String title = childText(layer, "Title");
            // Without a Title, the name stands in for it.
            item.put("title", title == null ? name : title);
            result.add(item);
        }
        return result;
    }

    private String childText(Element element, String localName) {
        // Only direct children are searched, so a nested Layer's Name is never taken for its
        // parent's.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                // getLocalName is null for nodes built without namespaces. Then the node name,
                // which may carry a prefix, is compared.
                String name = child.getLocalName() == null ? child.getNodeName() : child.getLocalName();
                if (localName.equals(name)) {
                    return child.getTextContent().trim();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- uploads

    /**
     * The areas of the uploaded workbook's first sheet: its first row names the columns, each later
     * row whose first cell is not blank is one area, as column name to value (numbers as numbers).
     */
    public List<Map<String, Object>> importExcelData(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Part part = uploadedFile(req);
        List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
        InputStream in = part.getInputStream();
        try {
            // WorkbookFactory reads both xls and xlsx.
            Workbook workbook = WorkbookFactory.create(in);
            try {
                if (workbook.getNumberOfSheets() == 0) {
                    return areas;
                }
                Sheet sheet = workbook.getSheetAt(0);
                DataFormatter formatter = new DataFormatter();
                List<String> headers = new ArrayList<String>();
                // The Row iterator skips rows that don't exist, so the header is the first present
                // row.
                for (Row row : sheet) {
                    if (headers.isEmpty()) {
                        // getLastCellNum is one past the last cell, or -1 for an empty row. Then
                        // headers stays empty and the next row becomes the header.
                        for (int c = 0; c < row.getLastCellNum(); c++) {
                            Cell cell = row.getCell(c);
                            headers.add(cell == null ? "" : formatter.formatCellValue(cell).trim());
                        }
                        continue;
                    }
                    Cell first = row.getCell(0);
                    // A row whose first cell is blank is not an area.
                    if (first == null || formatter.formatCellValue(first).trim().isEmpty()) {
                        continue;
                    }
                    Map<String, Object> area = new LinkedHashMap<String, Object>();
                    for (int c = 0; c < headers.size(); c++) {
                        // Columns with an empty header are left out. A repeated header keeps the
                        // later column's value, and cells beyond the header's width are ignored.
                        if (!headers.get(c).isEmpty()) {
                            area.put(headers.get(c), cellValue(row.getCell(c), formatter));
                        }
                    }
                    areas.add(area);
                }
            } finally {
                workbook.close();
            }
        } finally {
            in.close();
        }
        return areas;
    }

    private Object cellValue(Cell cell, DataFormatter formatter) {
        if (cell == null) {
            return null;
        }
        // A formula is judged by its cached result type.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        // Date-formatted numbers fall through and come back as formatted text.
        if (type == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)) {
            double value = cell.getNumericCellValue();
            // 3.0 becomes 3L and 2.5 stays 2.5. Values of 2^63 or more stay doubles, because the
            // cast to long cannot hold them.
            if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE) {
                return (long) value;
            }
            return value;
        }
        if (type == CellType.BOOLEAN) {
            return cell.getBooleanCellValue();
        }
        // Strings, blanks and errors come back as trimmed text, where a blank is "".
        return formatter.formatCellValue(cell).trim();
    }

    /**
     * Keeps the uploaded picture (png, jpeg, gif or svg) as the picture of the map named by the
     * request parameter {@code nodePath}, in place of the one it had; gives the picture's path in
     * the map tree.
     */
    public synchronized String saveImage(HttpServletRequest req, HttpServletResponse res, String version) throws Exception {
        String path = normalize(req.getParameter("nodePath"), false);
        File folder = nodeFolder(path);
        // The map must exist before the upload is read.
        if (!new File(folder, MAP_FILE).isFile()) {
            throw new IllegalArgumentException("not a map: " + path);
        }
        Part part = uploadedFile(req);
        // The extension is settled before old pictures go, so a rejected upload leaves the current
        // picture in place.
        String extension = imageExtension(part);
        File[] old = folder.listFiles();
        if (old != null) {
            for (File file : old) {
                // Every image.* file goes, so a png replacing a jpg does not leave both behind.
                if (file.isFile() && file.getName().startsWith(IMAGE_NAME + ".")) {
                    Files.delete(file.toPath());
                }
            }
        }
        String fileName = IMAGE_NAME + "." + extension;
        InputStream in = part.getInputStream();
        try {
            Files.copy(in, new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
        // For example "China/Beijing/image.png".
        return join(path, fileName);
    }

    private String imageExtension(Part part) {
        String contentType = part.getContentType() == null ? "" : part.getContentType().toLowerCase(Locale.ENGLISH);
        if (contentType.startsWith("image/")) {
            // "image/svg+xml; charset=utf-8" gives "svg". An unknown subtype falls back to the
            // file name.
            String extension = IMAGE_TYPES.get(contentType.substring("image/".length()).split(";")[0].trim());
            if (extension != null) {
                return extension;
            }
        }
        String fileName = part.getSubmittedFileName() == null ? "" : part.getSubmittedFileName().toLowerCase(Locale.ENGLISH);
        int dot = fileName.lastIndexOf('.');
        // The last extension counts, case-insensitively: "Map.JPEG" gives "jpg".
        String extension = dot < 0 ? null : IMAGE_TYPES.get(fileName.substring(dot + 1));
        if (extension == null) {
            throw new IllegalArgumentException("not a png, jpeg, gif or svg picture: " + fileName);
        }
        return extension;
    }

    private Part uploadedFile(HttpServletRequest req) throws Exception {
        Collection<Part> parts = req.getParts();
        for (Part part : parts) {
            // Form fields have no submitted file name. The first part that has one is the upload.
            if (part.getSubmittedFileName() != null) {
                return part;
            }
        }
        throw new IllegalArgumentException("no file uploaded");
    }

    // ---------------------------------------------------------------- node paths

    /**
     * The node path in its one form: segments joined by '/', without leading or trailing '/'. A
     * segment may not be empty, "." or "..", nor hold a control character or one of
     * {@code <>:"|?*}; the empty path (the top) is taken only where {@code rootAllowed}.
     */
    String normalize(String path, boolean rootAllowed) {
        // " /China\Beijing/ " becomes "China/Beijing".
        String text = path == null ? "" : path.trim().replace('\\', '/');
        while (text.startsWith("/")) {
            text = text.substring(1);
        }
        while (text.endsWith("/")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.isEmpty()) {
            if (rootAllowed) {
                return text;
            }
            throw new IllegalArgumentException("empty map node path");
        }
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps empty segments, so "China//Beijing" is rejected, not collapsed.
        for (String segment : text.split("/", -1)) {
            checkSegment(segment, path);
            sb.append(sb.length() == 0 ? "" : "/").append(segment);
        }
        return sb.toString();
    }

    private String checkName(String name) {
        // The name is trimmed, then checked as a single segment. The error shows the name as
        // given.
        String text = name == null ? "" : name.trim();
        checkSegment(text, name);
        return text;
    }

    private void checkSegment(String segment, String path) {
        // Rejecting "." and ".." makes every node path name a folder under maps. The slash checks
        // matter for names, which normalize never split.
        boolean bad = segment.isEmpty() || ".".equals(segment) || "..".equals(segment)
                || !segment.equals(segment.trim()) || segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0;
        for (int i = 0; !bad && i < segment.length(); i++) {
            char c = segment.charAt(i);
            bad = c < ' ' || FORBIDDEN_CHARS.indexOf(c) >= 0;
        }
        if (bad) {
            throw new IllegalArgumentException("invalid map node path: " + path);
        }
    }

    private String join(String parent, String name) {
        // Under the top (""), the child's path is just its name.
        return parent.isEmpty() ? name : parent + "/" + name;
    }

    private File mapFolder() {
        // Resolved on every call, from the current workspace.
        return new File(new File(WorkContext.getCurrent().getPath(), "assets"), "map");
    }

    private File mapsRoot() {
        return new File(mapFolder(), "maps");
    }

    private File nodeFolder(String normalizedPath) {
        // Expects a normalized path. Its "/" become the platform separator.
        return normalizedPath.isEmpty() ? mapsRoot() : new File(mapsRoot(), normalizedPath.replace('/', File.separatorChar));
    }

    private File existingNode(String path) {
        File folder = nodeFolder(normalize(path, false));
        // Only an existing folder is a node. A file or missing path throws.
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException("map entry not found: " + path);
        }
        return folder;
    }

    private void deleteAll(Path path) throws IOException {
        // Children are deleted first, because Files.delete fails on a non-empty folder.
        if (Files.isDirectory(path)) {
            File[] files = path.toFile().listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteAll(file.toPath());
                }
            }
        }
        Files.delete(path);
    }

    // ---------------------------------------------------------------- storage

    private void writeJSON(File file, Object json) throws IOException {
        file.getParentFile().mkdirs();
        // Writing to a sibling temp file and then moving it over the target means the target is
        // replaced only by a fully written file.
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        Files.write(temp.toPath(), mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(json));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private File layersFile() {
        return new File(mapFolder(), "layers.json");
    }

    private List<Map<String, Object>> readLayers() throws IOException {
        File file = layersFile();
        if (!file.isFile()) {
            // A missing file means no layers. The first write creates it.
            return new ArrayList<Map<String, Object>>();
        }
        return mapper.readValue(file, new TypeReference<List<Map<String, Object>>>() {
        });
    }

    private void writeLayers(List<Map<String, Object>> layers) throws IOException {
        writeJSON(layersFile(), layers);
    }

    private Map<String, Object> findLayer(List<Map<String, Object>> layers, String name) {
        for (Map<String, Object> layer : layers) {
            // Exact, case-sensitive match. Callers trim the name first.
            if (name.equals(layer.get("name"))) {
                return layer;
            }
        }
        return null;
    }

    private Map<String, Object> existingLayer(List<Map<String, Object>> layers, String name) {
        // A null or unknown name, after trimming, throws.
        Map<String, Object> layer = name == null ? null : findLayer(layers, name.trim());
        if (layer == null) {
            throw new IllegalArgumentException("layer not found: " + name);
        }
        return layer;
    }

    private String checkLayerName(String name) {
        String text = name == null ? "" : name.trim();
        if (text.isEmpty()) {
            throw new IllegalArgumentException("empty layer name");
        }
        return text;
    }

    private List<String> layerNames(String layers) throws IOException {
        List<String> names = new ArrayList<String>();
        String text = layers == null ? "" : layers.trim();
        // "[" selects a JSON array, whose items become text. Otherwise "a, b,,a" gives [a, b].
        if (text.startsWith("[")) {
            for (Object item : mapper.readValue(text, List.class)) {
                addName(names, String.valueOf(item));
            }
        } else {
            for (String item : text.split(",")) {
                addName(names, item);
            }
        }
        return names;
    }

    private void addName(List<String> names, String name) {
        String text = name.trim();
        if (!text.isEmpty() && !names.contains(text)) {
            names.add(text);
        }
    }

    private void checkHttpURL(String url) {
        // The scheme check ignores case. A null address is rejected.
        String text = url == null ? "" : url.toLowerCase(Locale.ENGLISH);
        if (!text.startsWith("http://") && !text.startsWith("https://")) {
            throw new IllegalArgumentException("not an http or https address: " + url);
        }
    }
}
