/*
 * Checks TransferService export and import between two platforms. Each platform is a folder with
 * reportlets under a JUnit temporary folder plus a new HSQLDB in-memory database, and platform()
 * switches between them. setUp builds three entries on "source": a directory "Sales", a home page
 * under it that points at a.cpt and has one accept record for role r1, and a link under the
 * directory. export() packs all three with their files. The import test switches to "target",
 * imports, and maps each import id to its new entity id. It then exports again from target and
 * imports over the existing entries to check updates. Other tests cover zip paths and dependencies
 * that escape, and grouping of entities by type in TransferDataFactory.
 */
package com.fr.decision.webservice.v10.transfer;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferDataBuilder;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferDataFactory;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportEntityBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.option.DBOption;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Export and import of a directory with a home page (a template page) and a link under it, with
 * their authorities, between two platforms (two work folders and databases).
 */
public class TransferServiceTest {

    /**
     * JUnit creates a new temporary folder for each test and deletes it afterwards, so every test
     * starts from an empty source platform.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The authority controller of the current platform. Each platform() call replaces it.
     */
    private AuthorityController authority;
    /**
     * Ids of the three source entries, set in setUp. They stay source ids after switching
     * platforms, and import results are matched to them by import id.
     */
    private String dir, home, link;

    @Before
    public void setUp() throws Exception {
        platform("source");
        // The template the home page refers to. Export is expected to carry it into resource.zip,
        // and import to write it into the target reportlets.
        Files.write(new File(tmp.getRoot(), "source/reportlets/a.cpt").toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
        // Expand types 3, 2 and 5 are used as given for the directory, the home page and the link.
        Authority d = new Authority().displayName("Sales").expandType(3);
        authority.add(d);
        HomePageExpandRecord pages = new HomePageExpandRecord();
        pages.setType(HomePageType.TEMPLATE);
        pages.setPcHomePage("a.cpt");
        // The home page's expand record has the TEMPLATE type and a.cpt as its PC home page. Both
        // home and link take the directory's id as parent.
        Authority h = new Authority().parentId(d.getId()).displayName("Home").expandType(2).expandDataRecord(pages);
        authority.add(h);
        Authority l = new Authority().parentId(d.getId()).displayName("Site").path("http://localhost/x").expandType(5);
        authority.add(l);
        // A single record that accepts role r1 with the TYPE authority type is attached to the
        // home page.
        authority.setAuthorityRecords(h.getId(), Collections.singletonList(new AuthorityRecord().roleId("r1")
                .roleType(RoleType.CUSTOM).authorityType(AuthorizeAuthorityType.TYPE).authorityValue(AuthorityValue.ACCEPT)));
        dir = d.getId();
        home = h.getId();
        link = l.getId();
    }

    private void platform(String name) throws Exception {
        // The reportlets folder is made before decision.home points at the platform folder.
        new File(tmp.getRoot(), name + "/reportlets").mkdirs();
        System.setProperty("decision.home", new File(tmp.getRoot(), name).getPath());
        // The context is reset before init, so it binds the new database instead of keeping the
        // previous one. A random UUID in the URL keeps the source and target data apart.
        AuthorityContext.reset();
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        option.setUrl("jdbc:hsqldb:mem:transfer" + UUID.randomUUID());
        option.setUsername("SA");
        option.setPassword("");
        // The field is reassigned, so every later authority call goes to this platform.
        authority = AuthorityContext.getInstance().init(new ContextOption(new DBProvider(option))).getAuthorityController();
        // Runs after the context is initialized, so the transfer service starts on this platform.
        TransferService.getInstance().start();
    }

    private byte[] export() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Exports the link, the home page and the directory in that order, with 0, true and false
        // as the remaining arguments, into the in-memory stream.
        TransferService.getInstance().exportPackage(Arrays.asList(link, home, dir), 0, true, false, out);
        return out.toByteArray();
    }

    @Test
    public void exportWritesEntitiesAndTheirFiles() throws Exception {
        Map<String, byte[]> entries = unzip(export());
        // entity.json must hold the directory name, the home page's template and the role of its
        // authority record.
        String json = new String(entries.get("entity.json"), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"displayName\":\"Sales\"") && json.contains("\"pcHomePage\":\"a.cpt\"") && json.contains("\"roleId\":\"r1\""));
        // resource.zip is a zip nested inside the package and is unzipped a second time. Files sit
        // under export_temp_dir/reportlets.
        Map<String, byte[]> resources = unzip(entries.get("resource.zip"));
        assertEquals("<a/>", new String(resources.get("export_temp_dir/reportlets/a.cpt"), StandardCharsets.UTF_8));
    }

    @Test
    public void importAddsThenUpdates() throws Exception {
        // The package is built before switching, while the source context is still current.
        byte[] pack = export();
        platform("target");
        List<TransferImportResultBean> results = TransferService.getInstance().importPackage(new ByteArrayInputStream(pack));
        // One result for each of the three exported entries.
        assertEquals(3, results.size());
        Map<String, String> ids = new HashMap<String, String>();
        for (TransferImportResultBean result : results) {
            // Each result's message is used as the failure text, so a failed import shows why.
            assertTrue(result.getMessage(), result.isSuccess());
            ids.put(result.getImportId(), result.getEntityId());
        }
        Authority h = authority.getById(ids.get(home));
        assertEquals(ids.get(dir), h.getParentId());
        // The full path joins the parent id and the entry's own id with "-_-".
        assertEquals(ids.get(dir) + "-_-" + h.getId(), h.getFullPath());
        assertEquals("a.cpt", ((HomePageExpandRecord) h.getExpandDataRecord()).getPcHomePage());
        assertEquals("http://localhost/x", authority.getById(ids.get(link)).getPath());
        assertEquals("r1", authority.getAuthorityRecords(h.getId()).get(0).getRoleId());
        // The template file from resource.zip must be written into the target reportlets.
        assertTrue(new File(tmp.getRoot(), "target/reportlets/a.cpt").isFile());

        // the same ids exist here now: a second import updates them
        byte[] again = exportFrom(ids);
        // The directory is renamed to "Old" before the re-import, so getting "Sales" back proves
        // the entry was updated.
        authority.update(authority.getById(ids.get(dir)).displayName("Old"));
        List<TransferImportResultBean> second = TransferService.getInstance().importPackage(new ByteArrayInputStream(again));
        // The re-import reuses the existing id instead of creating a new entity.
        assertEquals(ids.get(dir), second.get(0).getEntityId());
        assertEquals("Sales", authority.getById(ids.get(dir)).getDisplayName());
    }

    private byte[] exportFrom(Map<String, String> ids) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransferService.getInstance().exportPackage(Collections.singletonList(ids.get(dir)), 0, false, false, out);
        return out.toByteArray();
    }

    @Test
    public void escapingPathsAreRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // A single entry whose name climbs out of the extraction folder.
        zip.putNextEntry(new ZipEntry("../evil.txt"));
        zip.write(1);
        zip.finish();
        // The import must throw IllegalArgumentException, and no evil.txt may appear beside the
        // source folder.
        try {
            TransferService.getInstance().importPackage(new ByteArrayInputStream(out.toByteArray()));
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(new File(tmp.getRoot(), "source/evil.txt").exists());
        }
        // a dependency whose origin path escapes is skipped; the entry still imports
        TransferExportDataBean data = TransferDataFactory.buildExportData(home, 0, false, false);
        // The added dependency's origin climbs two levels up, while its other path names the
        // template inside the package.
        data.getDependencies().add(new TransferEntityDependencyBean("../../outside.cpt", "export_temp_dir/reportlets/a.cpt", true));
        // The template is placed under source/import_temp_dir by hand, where the import expects
        // the unpacked package contents.
        new File(tmp.getRoot(), "source/import_temp_dir/export_temp_dir/reportlets").mkdirs();
        Files.write(new File(tmp.getRoot(), "source/import_temp_dir/export_temp_dir/reportlets/a.cpt").toPath(), new byte[]{1});
        List<TransferImportResultBean> results = TransferDataFactory.importWholeData(
                new TransferImportDisplayDataBean[]{TransferDataFactory.buildImportData(data)});
        // The entry still imports successfully. No outside.cpt may appear at the temporary
        // folder's root.
        assertTrue(results.get(0).isSuccess());
        assertFalse(new File(tmp.getRoot(), "outside.cpt").exists());
    }

    @Test
    public void entitiesAreGroupedByType() throws Exception {
        final Map<Integer, List<String>> seen = new HashMap<Integer, List<String>>();
        // Starts the factory over before the two proxies for types 1 and 7 are registered.
        TransferDataFactory.reset();
        for (final int type : new int[]{1, 7}) {
            // Each proxy answers acceptEntityType by comparing its argument with its own type. Any
            // other call is treated as the import of a list: it records the entity ids of that
            // list under its type and returns an empty result list.
            TransferDataFactory.register((TransferDataBuilder) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{TransferDataBuilder.class}, (proxy, method, args) -> {
                        if (method.getName().equals("acceptEntityType")) {
                            return args[0].equals(type);
                        }
                        List<String> targets = new ArrayList<String>();
                        for (Object bean : (List<?>) args[0]) {
                            targets.add(((TransferImportEntityBean) bean).getEntityId());
                        }
                        seen.put(type, targets);
                        return new ArrayList<TransferImportResultBean>();
                    }));
        }
        // Types 7, 1, 7 and 3. Type 7 receives "a" then "c" in input order, type 1 receives "b",
        // and type 3 has no builder, so nothing is recorded for it.
        TransferDataFactory.importWholeData(new TransferImportDisplayDataBean[]{
                display(7, "a"), display(1, "b"), display(7, "c"), display(3, "d")});
        assertEquals(Arrays.asList("b"), seen.get(1));
        assertEquals(Arrays.asList("a", "c"), seen.get(7));
        assertNull(seen.get(3));
        // A null array gives an empty result list, not an exception.
        assertTrue(TransferDataFactory.importWholeData(null).isEmpty());
    }

    private static TransferImportDisplayDataBean display(int type, String target) {
        // A minimal bean: its entity type, empty export data, and a full path bean built from "p",
        // the target and false.
        TransferImportDisplayDataBean bean = new TransferImportDisplayDataBean();
        bean.setEntityType(type);
        bean.setExportData(new TransferExportDataBean());
        bean.getExportData().setData(new TransferExportEntityDataBean());
        // The target passed here is what the proxy reads back as the entity id, as the assertions
        // on "a" to "d" show.
        bean.setEntityFullPath(new TransferImportDataValidBean("p", target, false));
        return bean;
    }

    /**
     * Reads every entry of a zip into a map keyed by entry name. It is used for the package and
     * again for the resource.zip inside it.
     */
    private static Map<String, byte[]> unzip(byte[] bytes) throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of an entry, which ends the copy. The 4096-byte buffer is
            // never empty, so the loop never stops on a read of 0.
            for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                out.write(buffer, 0, n);
            }
            entries.put(entry.getName(), out.toByteArray());
        }
        return entries;
    }
}
