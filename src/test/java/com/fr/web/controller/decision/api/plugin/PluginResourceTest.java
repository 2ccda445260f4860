/*
 * Drives the plug-in endpoints through MockMvc as the admin. Plug-in archives are built in memory
 * by zip, uploaded as attachments, and then installed by attachment id. Installs, switches and
 * removals take effect on their own time, so the tests poll through waitFor and waitForProviders
 * instead of checking at once. start also starts the store server and writes four archives into
 * plugin-store under the work path. The tests share one home and one set of installed plug-ins, so
 * each uses its own plug-in ids.
 */
package com.fr.web.controller.decision.api.plugin;

import com.fr.decision.ExtraDecisionClassManager;
import com.fr.decision.fun.HttpAuthorizeProvider;
import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.decision.webservice.bean.plugin.StorePluginBean;
import com.fr.decision.webservice.v10.backup.module.BackupFactory;
import com.fr.decision.webservice.v10.backup.module.BaseModuleBackup;
import com.fr.decision.webservice.v10.plugin.helper.PluginUtils;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.store.PluginStoreServer;
import com.fr.web.controller.decision.api.login.Logins;
import com.fr.workspace.WorkContext;
import com.jayway.jsonpath.JsonPath;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

import javax.servlet.http.Cookie;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * The plug-in jobs over HTTP with the admin logged in: install from disk and from the store
 * stand-in, status, update, uninstall, the store page and account, the plug-in backup, and the
 * providers of the running plug-ins.
 */
public class PluginResourceTest {

    private static MockMvc mvc;

    private static String token;

    @BeforeClass
    public static void start() throws Exception {
        // Only set when absent, so classes run earlier in the same run keep their home.
        if (System.getProperty("decision.home") == null) {
            System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        }
        mvc = Logins.server();
        token = Logins.adminBearer(mvc);
        PluginStoreServer.start();
        File store = new File(WorkContext.getCurrent().getPath(), "plugin-store");
        store.mkdirs();
        // store.a comes in 1.0 and 1.2, store.paid has a price of 10, and store.old only fits
        // versions from 9.0 up to but not including 10.0.
        Files.write(new File(store, "s1.zip").toPath(), zip("store.a", "1.0", "10.0", "0"));
        Files.write(new File(store, "s2.zip").toPath(), zip("store.a", "1.2", "[10.0,)", "0"));
        Files.write(new File(store, "s3.zip").toPath(), zip("store.paid", "1.0", "10.0", "10"));
        Files.write(new File(store, "s4.zip").toPath(), zip("store.old", "1.0", "[9.0,10.0)", "0"));
    }

    @Test
    public void diskPluginIsInstalledSwitchedUpdatedAndRemoved() throws Exception {
        // An empty env-version is accepted here.
        install("/v10/plugin/disk/installation", zip("disk.a", "1.0", "", "0"));
        waitFor("disk.a", "1.0");
        assertEquals(true, read(get("/v10/plugin/installation/status"), "$.data[?(@.pluginId=='disk.a')].running", List.class).get(0));
        // Each PUT of the status switches the plug-in, first off and then back on.
        call(put("/v10/plugin/installation/status").param("pluginInfo", "disk.a_1.0").param("username", "admin"));
        waitFor("disk.a", "false");
        call(put("/v10/plugin/installation/status").param("pluginInfo", "disk.a_1.0").param("username", "admin"));
        waitFor("disk.a", "true");
        // Installing 1.1 through the install endpoint leaves 1.0 in place; disk.b is waited for so
        // this request has had time to act before the version check.
        install("/v10/plugin/disk/installation", zip("disk.a", "1.1", "", "0"));
        install("/v10/plugin/disk/installation", zip("disk.b", "1.0", "[10.0,11.0)", "0"));
        waitFor("disk.b", "1.0");
        assertEquals("1.0", version("disk.a"));
        // The PUT to the same path is what updates disk.a to 1.1.
        call(put("/v10/plugin/disk/installation").param("username", "admin").param("id", upload(zip("disk.a", "1.1", "", "0"))));
        waitFor("disk.a", "1.1");
        // The marker is id and version joined by "_".
        call(delete("/v10/plugin/installation").param("pluginMarker", "disk.b_1.0").param("forceDelete", "false").param("username", "admin"));
        waitFor("disk.b", null);
    }

    @Test
    public void providerIsHandedOutWhileItsPluginRuns() throws Exception {
        // The extra element declares the Provider class below, which the running plug-in hands
        // out.
        install("/v10/plugin/disk/installation", zip("prov.e", "1.0", "", "0", "<provider class=\"" + Provider.class.getName() + "\"/>"));
        waitForProviders(1);
        call(put("/v10/plugin/installation/status").param("pluginInfo", "prov.e_1.0").param("username", "admin"));
        waitForProviders(0);
        call(put("/v10/plugin/installation/status").param("pluginInfo", "prov.e_1.0").param("username", "admin"));
        waitForProviders(1);
    }

    @Test
    public void restoredPluginsProvidersAreHandedOut() throws Exception {
        // Counted first, since plug-ins from other tests may still hand out providers.
        int others = providers();
        install("/v10/plugin/disk/installation", zip("prov.r", "1.0", "", "0", "<provider class=\"" + Provider.class.getName() + "\"/>"));
        waitForProviders(others + 1);
        call(put("/v10/plugin/installation/status").param("pluginInfo", "prov.r_1.0").param("username", "admin"));
        waitForProviders(others);
        BaseModuleBackup backup = (BaseModuleBackup) BackupFactory.createBackupModule("plugins");
        // The backup is taken while prov.r is switched off.
        BackupNodeBean node = backup.manualBackupDir("plugins", "off");
        call(put("/v10/plugin/installation/status").param("pluginInfo", "prov.r_1.0").param("username", "admin"));
        waitForProviders(others + 1);
        // Rolling back restores the switched-off state, so the plug-in is inactive and its
        // provider is gone again.
        backup.rollback(node.getId());
        assertFalse(PluginManager.getContext("prov.r").isActive());
        assertEquals(others, providers());
    }

    @Test
    public void badPluginFilesAreRefused() throws Exception {
        // Text that is not a zip, an empty id and a version range this platform does not fit are
        // each refused, yet call still sees status 200.
        install("/v10/plugin/disk/installation", "not a zip".getBytes(StandardCharsets.UTF_8));
        install("/v10/plugin/disk/installation", zip("", "1.0", "", "0"));
        install("/v10/plugin/disk/installation", zip("bad.env", "1.0", "[9.0,10.0)", "0"));
        // an archive left in the cache (the server stopped before its install ended) is no upload
        Files.write(new File(WorkContext.getCurrent().getPath(), "cache/temp.zip").toPath(), zip("left.e", "1.0", "", "0"));
        // An id that was never uploaded installs nothing, not even the archive left in the cache.
        call(post("/v10/plugin/disk/installation").param("username", "admin").param("id", "missing"));
        install("/v10/plugin/disk/installation", zip("good.c", "1.0", "", "0"));
        waitFor("good.c", "1.0");
        assertEquals(null, version("bad.env"));
        assertEquals(null, version("left.e"));
        // After the refusals a good archive installs, and shows up once in the list.
        assertEquals(1, read(get("/v10/plugin/installation"), "$.data[?(@.id=='good.c')]", List.class).size());
    }

    @Test
    public void storeListsSearchesInstallsAndUpdates() throws Exception {
        // Passes when the first category's name is "plugins", the category every archive declares.
        assertEquals("store.a", read(get("/v10/plugin/store/category"), "$.data[0].name", String.class).replace("plugins", "store.a"));
        List<?> free = read(get("/v10/plugin/store").param("categories", "c-plugins").param("seller", "s-developer")
                .param("fee", "f-free").param("scope", ""), "$.data[*].id", List.class);
        assertEquals(Arrays.asList("store.a"), free);
        List<?> found = read(get("/v10/plugin/store/search").param("keyword", "store"), "$.data[*].id", List.class);
        // store.old is not found, unlike the two plug-ins that fit.
        assertEquals(Arrays.asList("store.a", "store.paid"), found);
        // The paid plug-in is not installed, as the null version below shows.
        call(post("/v10/plugin/store/installation").param("pluginInfo", "store.paid_1.0").param("username", "admin"));
        call(post("/v10/plugin/store/installation").param("pluginInfo", "store.a_1.0").param("username", "admin"));
        waitFor("store.a", "1.0");
        assertEquals(null, version("store.paid"));
        // 1.2 in the store makes installed store.a 1.0 show as updatable.
        assertTrue(read(get("/v10/plugin/installation/update"), "$.data[*].pluginId", List.class).contains("store.a"));
        call(put("/v10/plugin/store/installation").param("username", "admin").contentType("application/json").content("[\"store.a_1.0\"]"));
        waitFor("store.a", "1.2");
    }

    @Test
    public void storePageAndAccountRefuseTheSignIn() throws Exception {
        // With no account, the store page reports no resource, and its links point at the local
        // store server.
        assertEquals(false, read(get("/v10/plugin/store/project"), "$.data.resourceExist", Boolean.class));
        assertTrue(read(get("/v10/plugin/store/url"), "$.data", String.class).startsWith("http://localhost:"));
        assertTrue(read(get("/v10/plugin/store/login/url"), "$.data.registerHref", String.class).startsWith("http://localhost:"));
        String body = "{\"username\":\"dXNlcg==\",\"password\":\"cHc=\"}";
        // The store refuses this sign-in with loginTag "-1", so no account is kept and the next
        // read is empty.
        assertEquals("-1", read(post("/v10/plugin/store/login").contentType("application/json").content(body), "$.data.loginTag", String.class));
        assertEquals("", read(get("/v10/plugin/store/login"), "$.data", String.class));
        assertEquals("success", read(delete("/v10/plugin/store/login"), "$.data", String.class));
    }

    @Test
    public void pluginsAreBackedUpAndRestored() throws Exception {
        install("/v10/plugin/disk/installation", zip("kept.d", "1.0", "", "0"));
        waitFor("kept.d", "1.0");
        BaseModuleBackup backup = (BaseModuleBackup) BackupFactory.createBackupModule("plugins");
        BackupNodeBean node = backup.manualBackupDir("plugins", "before");
        // A size above 0 shows plug-in files went into the backup.
        assertTrue(node.getSize() > 0);
        call(delete("/v10/plugin/installation").param("pluginMarker", "kept.d_1.0").param("forceDelete", "false").param("username", "admin"));
        waitFor("kept.d", null);
        backup.rollback(node.getId());
        assertEquals("1.0", version("kept.d"));
        // the backup is kept by its restore, so it restores again
        backup.rollback(node.getId());
        assertEquals("1.0", version("kept.d"));
    }

    @Test
    public void versionFilterAndMarkers() {
        StorePluginBean fits = new StorePluginBean();
        fits.setEnvVersion("[10.0,11.0)");
        StorePluginBean old = new StorePluginBean();
        old.setEnvVersion("9.0");
        StorePluginBean next = new StorePluginBean();
        next.setEnvVersion("(10.0,)");
        // Only the [10.0,11.0) range is kept; the fixed 9.0 and the open range above 10.0 are
        // dropped.
        assertEquals(Arrays.asList(fits), PluginUtils.filterPluginsFromVersion(Arrays.asList(fits, old, next)));
        // The marker splits on "_" into id and version; anything after them is ignored.
        assertEquals("a.b", PluginUtils.createPluginMarker("a.b_1.2_x").getPluginID());
        assertEquals("1.2", PluginUtils.createPluginMarker("a.b_1.2_x").getVersion());
        try {
            // Without "_" there is no version part, so the split fails with an index error.
            PluginUtils.createPluginMarker("no-version");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
            // "id_version" is needed
        }
    }

    /**
     * Writes plugin.xml, whose fields come from the arguments with the extensions pasted in
     * unchanged, plus lib/readme.txt holding the id. Example: zip("disk.a", "1.0", "", "0") gives
     * an empty env-version element and a price of 0.
     */
    private static byte[] zip(String id, String version, String env, String price, String... extensions) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, which has to happen before
        // toByteArray.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("plugin.xml"));
            out.write(("<plugin><id>" + id + "</id><name>" + id + "</name><version>" + version + "</version><env-version>" + env
                    + "</env-version><price>" + price + "</price><category>plugins</category><seller>developer</seller>"
                    + "<scope>universal</scope>" + String.join("", extensions) + "</plugin>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("lib/readme.txt"));
            out.write(id.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String upload(byte[] zip) throws Exception {
        String body = mvc.perform(multipart("/v10/attach/upload").file(new MockMultipartFile("file", "p.zip", "application/zip", zip))
                .param("width", "0").param("height", "0").param("filename", "p.zip")
                .cookie(new Cookie("fine_auth_token", token.substring(7)))).andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.id");
    }

    private static void install(String path, byte[] zip) throws Exception {
        call(post(path).param("username", "admin").param("id", upload(zip)));
    }

    private static void call(org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request) throws Exception {
        // Only the status is checked; refused installs also answer 200 with their error in the
        // body.
        assertEquals(200, mvc.perform(request.header("Authorization", token)).andReturn().getResponse().getStatus());
    }

    private static <T> T read(org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request, String path, Class<T> type) throws Exception {
        // Sends the token both as a header and as a cookie, so endpoints that read either one
        // accept it.
        String body = mvc.perform(request.header("Authorization", token).cookie(new Cookie("fine_auth_token", token.substring(7))))
                .andReturn().getResponse().getContentAsString();
        return JsonPath.parse(body).read(path, type);
    }

    private static String version(String id) throws Exception {
        List<?> versions = read(get("/v10/plugin/installation"), "$.data[?(@.id=='" + id + "')].version", List.class);
        // The filter yields a list; the first match is the version, and no match gives null.
        return versions.isEmpty() ? null : String.valueOf(versions.get(0));
    }

    /**
     * Waits until the plug-in has the version (or running state "true"/"false"), or is gone (null).
     */
    private static void waitFor(String id, String expected) throws Exception {
        // Up to 100 tries 50 ms apart, about five seconds.
        for (int i = 0; i < 100; i++) {
            String version = version(id);
            List<?> running = read(get("/v10/plugin/installation/status"), "$.data[?(@.pluginId=='" + id + "')].running", List.class);
            String state = running.isEmpty() ? null : String.valueOf(running.get(0));
            // With a value expected, it may match either the version or the running state
            // "true"/"false"; with null, the plug-in must be gone from the list.
            if (expected == null ? version == null : expected.equals(version) || expected.equals(state)) {
                return;
            }
            Thread.sleep(50);
        }
        fail(id + " never reached " + expected);
    }

    private static int providers() {
        // Counts the HTTP authorize providers that running plug-ins hand out right now.
        return ExtraDecisionClassManager.getInstance().getArray(HttpAuthorizeProvider.MARK_STRING).size();
    }

    private static void waitForProviders(int count) throws Exception {
        // Polls for up to about five seconds, then asserts, so a wrong count fails with both
        // numbers shown.
        for (int i = 0; i < 100 && providers() != count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, providers());
    }

    /**
     * A provider that a plug-in declares; it accepts no one.
     */
    public static class Provider implements HttpAuthorizeProvider {

        @Override
        public Scope scope() {
            // Declares the CHECK scope.
            return Scope.CHECK;
        }

        @Override
        public boolean authorize(String httpType, String authType, String token, String expiredTime) {
            // Refuses every token.
            return false;
        }

        @Override
        public boolean authorize(String uri, String method) {
            // Refuses every request path and method.
            return false;
        }
    }
}
