/*
 * Calls MapEditResource directly with mock requests, writing map entries, layers, JSON and images
 * under a new temporary decision.home. A local HTTP server stands in for a WMS service and answers
 * only GetCapabilities requests, with fixed XML. The later tests go to MapEditService itself to
 * check which node paths it takes and how it names duplicates and refuses renames. The tests share
 * that one home, so each one uses its own folder or entry names.
 */
package com.fr.web.controller.decision.api.map.edit;

import com.fr.decision.webservice.v10.map.MapEditService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The map editing jobs through MapEditResource, then the rules of node paths and renaming.
 */
public class MapEditResourceTest {

    /**
     * Two named layers sit under a parent that has a title but no name; "roads" has a title and
     * "rivers" has none. The test below expects only the two named layers to be offered, roads
     * first.
     */
    private static final String CAPABILITIES = "<WMS_Capabilities xmlns=\"http://www.opengis.net/wms\"><Capability>"
            + "<Layer><Title>All</Title><Layer><Name>roads</Name><Title>Roads</Title></Layer>"
            + "<Layer><Name>rivers</Name></Layer></Layer></Capability></WMS_Capabilities>";

    private static File home;

    private static HttpServer wms;

    /**
     * JUnit builds a new instance per test, so each test gets a fresh resource, request and
     * response.
     */
    private final MapEditResource resource = new MapEditResource();

    private final MockHttpServletRequest req = new MockHttpServletRequest();

    private final MockHttpServletResponse res = new MockHttpServletResponse();

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("decision").toFile();
        // Always a new home, so the file checks below can look under home/assets/map/maps.
        System.setProperty("decision.home", home.getPath());
        wms = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        wms.createContext("/wms", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Any request without REQUEST=GetCapabilities in its query gets 400 and an error
                // body.
                boolean asked = exchange.getRequestURI().getQuery().contains("REQUEST=GetCapabilities");
                byte[] body = (asked ? CAPABILITIES : "<error/>").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(asked ? 200 : 400, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        wms.start();
    }

    @AfterClass
    public static void stop() {
        wms.stop(0);
    }

    @Test
    public void pageHasTitleAndTheComponentTags() throws Exception {
        String page = resource.page(req, res);
        assertTrue(page.contains("<title>Decision</title>"));
        // The shared UI script must come before the map editor's script in the page.
        assertTrue(page.indexOf("ui%2Fui.min.js") < page.indexOf("map_edit.min.js"));
        // The query separators appear HTML-escaped as &amp; in the page.
        assertTrue(page.contains("map_edit.min.css&amp;type=plain&amp;parser=dynamic"));
    }

    @Test
    public void entriesAddRenameDelete() throws Exception {
        // The returned path is parent and name joined by "/".
        String path = (String) resource.addEntry(req, res, "China", "entries", false).getData();
        assertEquals("entries/China", path);
        // Renaming into "entries/Asia", which did not exist, must still work; the read that
        // follows proves the entry moved.
        resource.renameEntry(req, res, two("oldPath", path, "newPath", "entries/Asia/China"));
        // A new entry reads back as a GeoJSON FeatureCollection.
        assertEquals("FeatureCollection", ((Map<?, ?>) resource.getJSON(req, res, "entries/Asia/China", "v10").getData()).get("type"));
        // Deleting a directory removes it on disk with all entries inside.
        resource.deleteEntry(req, res, Collections.<String, Object>singletonMap("dirPath", "entries/Asia"));
        assertFalse(new File(home, "assets/map/maps/entries/Asia").exists());
    }

    @Test
    public void layersAddRenameSaveDeleteAndWMS() throws Exception {
        String url = "http://localhost:" + wms.getAddress().getPort() + "/wms";
        Map<?, ?> layer = (Map<?, ?>) resource.addLayerEntry(req, res, "base").getData();
        assertEquals("base", layer.get("name"));
        resource.renameLayerEntry(req, res, two("oldName", "base", "newName", "streets"));
        // Saving with an attribution and a tile URL template gives the layer the type "GIS".
        layer = (Map<?, ?>) resource.saveLayerEntry(req, res, "streets", "(c) me", "http://localhost/{z}/{x}/{y}.png").getData();
        assertEquals("GIS", layer.get("type"));
        // The slash before "wms" is percent-encoded, so the resource has to decode the parameter
        // before calling the server.
        req.setParameter("layerURL", url.replace("/wms", "%2Fwms"));
        List<?> offered = (List<?>) resource.getWMSLayerEntry(req, res).getData();
        assertEquals(2, offered.size());
        assertEquals("Roads", ((Map<?, ?>) offered.get(0)).get("title"));
        // Layer names are passed as a JSON array in a string; the saved layer keeps just those
        // names.
        layer = (Map<?, ?>) resource.updateWMSLayerEntry(req, res, url, "streets", "[\"rivers\"]").getData();
        assertEquals(Collections.singletonList("rivers"), layer.get("layers"));
        try {
            // "lakes" is not among the names the server offers, so the update is refused.
            resource.updateWMSLayerEntry(req, res, url, "streets", "lakes");
            fail("a layer the server lacks is taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        resource.deleteLayerEntry(req, res, Collections.<String, Object>singletonMap("name", "streets"));
        // The folder listing no longer shows the deleted layer.
        assertFalse(layers().toString().contains("streets"));
    }

    @Test
    public void jsonSavedReadBackAndListed() throws Exception {
        // An empty parent puts the entry at the top level, so its path is just "World".
        String path = (String) resource.addEntry(req, res, "World", "", true).getData();
        Map<?, ?> saved = (Map<?, ?>) resource.saveJSON(req, res, path, "{\"type\":\"FeatureCollection\",\"features\":[1]}").getData();
        assertEquals(true, saved.get("saved"));
        Map<?, ?> json = (Map<?, ?>) resource.getJSON(req, res, path, "v10").getData();
        assertEquals(Collections.singletonList(1), json.get("features"));
        // Saving to a path that was never added gives saved=false instead of an exception.
        assertEquals(false, ((Map<?, ?>) resource.saveJSON(req, res, "Nowhere", "{}").getData()).get("saved"));
        Map<?, ?> folder = (Map<?, ?>) resource.getFolder(req, res).getData();
        // Relies on the map toString form of each listed entry, with path and type.
        assertTrue(folder.get("maps").toString().contains("path=World, type=map"));
    }

    @Test
    public void excelAreasComeBackAndImageIsSaved() throws Exception {
        XSSFWorkbook workbook = new XSSFWorkbook();
        Row head = workbook.createSheet().createRow(0);
        head.createCell(0).setCellValue("area");
        head.createCell(1).setCellValue("sales");
        Row row = workbook.getSheetAt(0).createRow(1);
        row.createCell(0).setCellValue("Hebei");
        row.createCell(1).setCellValue(12.5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        req.addPart(new MockPart("file", "areas.xlsx", out.toByteArray()));
        // The header row supplies the keys and each later row becomes one map; the numeric cell
        // comes back as 12.5.
        List<?> areas = (List<?>) resource.importExcelData(req, res).getData();
        assertEquals("[{area=Hebei, sales=12.5}]", areas.toString());

        String path = (String) resource.addEntry(req, res, "Plan", "", true).getData();
        // A new request, so the only part is the image and nodePath is the only parameter.
        MockHttpServletRequest upload = new MockHttpServletRequest();
        MockPart image = new MockPart("image", "plan.png", new byte[]{1, 2});
        image.getHeaders().setContentType(MediaType.IMAGE_PNG);
        upload.addPart(image);
        upload.setParameter("nodePath", path);
        // The image is stored as image.png under the node, whatever the uploaded file was called;
        // both bytes reach disk.
        assertEquals("Plan/image.png", resource.saveImage(upload, res, "v10").getData());
        assertEquals(2, new File(home, "assets/map/maps/Plan/image.png").length());
    }

    @Test
    public void nodePathsAreCheckedAndNormalized() throws Exception {
        // Backslashes become slashes and the outer ones are stripped: "\paths\" plus "a" gives
        // "paths/a".
        assertEquals("paths/a", resource.addEntry(req, res, "a", "\\paths\\", false).getData());
        // A parent reference, a dot segment, an empty segment, a colon, an empty path and a
        // segment that starts with a space are each refused, with a message starting "invalid" or
        // "empty".
        for (String bad : new String[]{"../x", "paths/./a", "paths//a", "a:b", "", "paths/ a"}) {
            try {
                MapEditService.getInstance().getJSON(bad, "v10");
                fail("path taken: " + bad);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("invalid") || expected.getMessage().startsWith("empty"));
            }
        }
    }

    @Test
    public void renamingRules() throws Exception {
        MapEditService service = MapEditService.getInstance();
        assertEquals("names/Map", service.addEntry("Map", "names", false));
        // A taken name gets the lowest free number appended; the name is trimmed first, so " Map "
        // becomes Map2.
        assertEquals("names/Map1", service.addEntry("Map", "names", false));
        assertEquals("names/Map2", service.addEntry(" Map ", "names", false));
        // Renaming onto an existing sibling, into the entry's own subtree, or from a missing path
        // is refused.
        refuseRename("names/Map", "names/Map1");
        refuseRename("names/Map", "names/Map/inner");
        refuseRename("names/Missing", "names/Other");
        service.addLayerEntry("tiles");
        // Layers follow the same numbering rule as entries.
        assertEquals("tiles1", service.addLayerEntry("tiles").get("name"));
        try {
            service.renameLayerEntry("tiles", "tiles1");
            fail("layer renamed onto another");
        } catch (IllegalArgumentException expected) {
            // Renaming a layer onto a taken name fails with a message about the name existing.
            assertTrue(expected.getMessage().contains("exists"));
        }
    }

    private void refuseRename(String from, String to) throws Exception {
        try {
            MapEditService.getInstance().renameEntry(from, to);
            fail("renamed " + from + " to " + to);
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    /**
     * Builds a two-key, changeable body like the JSON map the resource methods take.
     */
    private static Map<String, Object> two(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> map = new java.util.HashMap<String, Object>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    private static List<?> layers() throws Exception {
        // Reads the "layers" list out of the folder listing.
        return (List<?>) MapEditService.getInstance().getFolder().get("layers");
    }
}
