/*
 * Each test points decision.home at a fresh temporary folder, so the platform's settings under
 * config/ and the database they name belong to that folder, then starts the authority and system
 * contexts on it and adds one user whose presence shows whether data moved. The target is an
 * in-memory HSQLDB with a random name per test, read back through plain JDBC. Transfers run in the
 * background, so tests poll MigrationContext until it stops; stop() waits too before resetting
 * singletons, closing the platform's provider and restoring the property it changed. The plugin
 * manager and migration configuration caches are cleared at both ends so no target or entity from
 * one test leaks into another.
 */
package com.fr.decision.migration;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.migration.configuration.MigrationDBConfiguration;
import com.fr.decision.migration.manager.finedb.FineDBTransferManager;
import com.fr.decision.system.SystemContext;
import com.fr.decision.web.MigrationComponent;
import com.fr.decision.webservice.bean.migration.DBConfigBean;
import com.fr.decision.webservice.exception.general.DriverNotFoundException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.migration.MigrationService;
import com.fr.finedb.FineDBProperties;
import com.fr.plugin.db.PluginDBManager;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.option.DBOption;
import com.fr.web.struct.AtomBuilder;
import com.fr.web.struct.PathGroup;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The migration jobs through MigrationService and MigrationContext: the platform runs on the
 * embedded default database of a temporary work folder; the target is a second, in-memory HSQLDB.
 */
public class MigrationContextTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The provider the platform runs on; tests that switch databases close it and replace it with
     * a new one.
     */
    private DBProvider platform;

    private String aliceId;

    private String targetUrl;

    /**
     * Read when the test instance is built, before start() changes the property, so stop() can put
     * it back or clear it when it was unset.
     */
    private final String home = System.getProperty("decision.home");

    @Before
    public void start() throws Exception {
        // Must come before the resets and startPlatform, because the database settings are read
        // from under this home.
        System.setProperty("decision.home", folder.getRoot().getPath());
        // Both singletons keep state across tests; clearing them keeps an earlier test's plugin
        // entities and cached target out.
        PluginDBManager.getInstance().reset();
        MigrationDBConfiguration.getInstance().clearCache();
        platform = startPlatform();
        User alice = new User().userName("alice").realName("Alice");
        AuthorityContext.getInstance().getUserController().add(alice);
        aliceId = alice.getId();
        // A new name per test gives an empty target every time.
        targetUrl = "jdbc:hsqldb:mem:target" + UUID.randomUUID();
    }

    @After
    public void stop() throws Exception {
        // A transfer still running would use the contexts that are reset below.
        waitForTransfer();
        AuthorityContext.reset();
        SystemContext.reset();
        PluginDBManager.getInstance().reset();
        MigrationDBConfiguration.getInstance().clearCache();
        platform.close();
        if (home == null) {
            System.clearProperty("decision.home");
        } else {
            System.setProperty("decision.home", home);
        }
    }

    /**
     * What the start does: the data contexts on the database that db.properties names.
     */
    private static DBProvider startPlatform() throws Exception {
        // Resetting first lets the method be called again after a switch, when db.properties may
        // name a different database.
        AuthorityContext.reset();
        SystemContext.reset();
        DBProvider provider = new DBProvider(FineDBProperties.getInstance().get());
        ContextOption option = new ContextOption(provider);
        AuthorityContext.getInstance().init(option);
        SystemContext.getInstance().init(option);
        return provider;
    }

    private DBConfigBean target() {
        return new DBConfigBean("org.hsqldb.jdbc.JDBCDriver", targetUrl, "SA", "", null);
    }

    private static void waitForTransfer() throws InterruptedException {
        // Checks every 20 ms for up to 60 seconds; the assert fails the test if a transfer is
        // still running then.
        long end = System.currentTimeMillis() + 60000;
        while (MigrationContext.getInstance().isTransferring() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("transfer did not end", MigrationContext.getInstance().isTransferring());
    }

    /**
     * Counts over a new JDBC connection to the target, so the platform's providers play no part in
     * the count.
     */
    private long rows(String table) throws Exception {
        try (Connection c = DriverManager.getConnection(targetUrl, "SA", "");
             Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("select count(*) from " + table)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private Properties file(String name) throws Exception {
        Properties p = new Properties();
        // The settings files are read from config/ under the temporary home.
        try (FileInputStream in = new FileInputStream(new File(folder.getRoot(), "config/" + name))) {
            p.load(in);
        }
        return p;
    }

    @Test
    public void dialects() {
        assertTrue(Arrays.asList(MigrationService.getInstance().getDialectClassList()).contains("org.hibernate.dialect.HSQLDialect"));
        assertTrue(Arrays.asList(MigrationService.getInstance().getDialectClassList()).contains("org.hibernate.dialect.PostgreSQL10Dialect"));
    }

    @Test
    public void status() {
        Map<String, Object> status = MigrationService.getInstance().getStatus();
        // Values before any transfer: idle, progress 0, an empty error string and nothing
        // transferred yet.
        assertEquals(false, status.get("transferring"));
        assertEquals(0, status.get("progress"));
        assertEquals("", status.get("error"));
        assertEquals(false, status.get("alreadyTransferred"));
    }

    @Test
    public void platformDatabaseConfig() throws Exception {
        DBConfigBean config = MigrationService.getInstance().getFineDBConfig();
        assertEquals(FineDBProperties.getInstance().get().getUrl(), config.getUrl());
        // The default platform database is a file HSQLDB with an empty password.
        assertTrue(config.getUrl().startsWith("jdbc:hsqldb:file:"));
        assertEquals("", config.getPassword());
        // Only the cached option changes here; the switch and transfer tests show db.properties
        // changes later.
        MigrationService.getInstance().updateFineDBConfig(target());
        assertEquals(targetUrl, MigrationDBConfiguration.getInstance().getCachedOption().getUrl());
        // Reading the platform database's config again forgets the target.
        assertEquals(FineDBProperties.getInstance().get().getUrl(), MigrationService.getInstance().getFineDBConfig().getUrl());
    }

    @Test
    public void testConnection() throws Exception {
        // A reachable target passes; the next calls check that failures are told apart: a refused
        // address fails with something other than DriverNotFoundException, an unknown driver class
        // with exactly that exception.
        MigrationService.getInstance().testDBConnection(target());
        try {
            MigrationService.getInstance().testDBConnection(new DBConfigBean("org.hsqldb.jdbc.JDBCDriver",
                    "jdbc:hsqldb:hsql://127.0.0.1:1/none", "SA", "", null));
            fail("a database that is not there was reached");
        } catch (DriverNotFoundException e) {
            fail("a bad address is not a missing driver");
        } catch (Exception e) {
            // refused
        }
        try {
            MigrationService.getInstance().testDBConnection(new DBConfigBean("org.example.NoSuchDriver",
                    "jdbc:nothing://localhost/db", "u", "p", null));
            fail("a missing driver was not reported");
        } catch (DriverNotFoundException e) {
            assertEquals("21300018", e.errorCode());
        }
    }

    @Test
    public void checkDataExist() throws Exception {
        // With no target cached there is nothing to look into, so the answer is false.
        assertFalse("no target set", MigrationService.getInstance().checkDataExist());
        MigrationService.getInstance().updateFineDBConfig(target());
        assertFalse(MigrationService.getInstance().checkDataExist());
        try (Connection c = DriverManager.getConnection(targetUrl, "SA", ""); Statement s = c.createStatement()) {
            s.execute("create table fine_user (id varchar(255) primary key)");
            // The table exists but holds no rows, which still counts as no data.
            assertFalse("an empty table is no data", MigrationService.getInstance().checkDataExist());
            s.execute("insert into fine_user values ('x')");
        }
        assertTrue(MigrationService.getInstance().checkDataExist());
    }

    @Test
    public void transferThenRestartOnTarget() throws Exception {
        String oldUrl = FineDBProperties.getInstance().get().getUrl();
        MigrationService.getInstance().updateFineDBConfig(target());
        MigrationService.getInstance().startTransfer("op1");
        waitForTransfer();
        assertNull(MigrationContext.getInstance().getException());
        // A finished transfer leaves progress back at 0, the same as the idle status.
        assertEquals(0, MigrationContext.getInstance().getProgress());
        // One row: the user added in start() was copied.
        assertEquals(1, rows("fine_user"));
        assertTrue(MigrationService.getInstance().checkDataExist());
        // db.properties names the target, with the dialect worked out; the old one is kept.
        assertEquals(targetUrl, file("db.properties").getProperty("url"));
        // dialectClass was written from the target, as the HSQLDB dialect.
        assertEquals("org.hibernate.dialect.HSQLDialect", file("db.properties").getProperty("dialectClass"));
        assertEquals(oldUrl, file("db.properties.bak").getProperty("url"));
        assertTrue(MigrationContext.getInstance().isAlreadyTransferred());
        // A switch after the transfer keeps the .bak of the database the platform ran on before.
        MigrationService.getInstance().switchDBConfig();
        assertEquals(oldUrl, file("db.properties.bak").getProperty("url"));
        assertEquals(targetUrl, file("db.properties").getProperty("url"));

        // Restarting reads the new db.properties, so the contexts now run on the target, where the
        // copied user is found with its real name.
        platform.close();
        platform = startPlatform();
        assertEquals(targetUrl, platform.getOption().getUrl());
        User read = AuthorityContext.getInstance().getUserController().getById(aliceId);
        assertNotNull(read);
        assertEquals("Alice", read.getRealName());
    }

    @Test
    public void switchKeepsOldProperties() throws Exception {
        String oldUrl = FineDBProperties.getInstance().get().getUrl();
        MigrationService.getInstance().updateFineDBConfig(target());
        // A switch without a transfer writes the target into db.properties and makes the
        // platform's tables there, but copies no rows, so after the restart the user is missing.
        MigrationService.getInstance().switchDBConfig();
        assertEquals(targetUrl, file("db.properties").getProperty("url"));
        assertEquals(oldUrl, file("db.properties.bak").getProperty("url"));
        // The switch made the platform's tables on the target.
        assertEquals(0, rows("fine_user"));
        platform.close();
        platform = startPlatform();
        assertEquals(targetUrl, platform.getOption().getUrl());
        assertNull(AuthorityContext.getInstance().getUserController().getById(aliceId));
    }

    @Test
    public void oneTransferAtATime() throws Exception {
        MigrationService.getInstance().updateFineDBConfig(target());
        MigrationContext context = MigrationContext.getInstance();
        // Holding the context's lock keeps the first transfer from ending before the second call.
        synchronized (context) {
            context.startTransfer("op1");
            assertTrue(context.isTransferring());
            assertEquals("op1", context.getOperatorId());
            assertTrue(context.isMigrationOperator("op1"));
            try {
                // The first transfer is still running under op1, so this call is refused with
                // IllegalAccessException and the operator stays op1.
                context.startTransfer("op2");
                fail("a second transfer started");
            } catch (IllegalAccessException e) {
                // refused
            }
            // Progress is a percentage, between 0 and 100 while the transfer runs.
            int progress = context.getProgress();
            assertTrue(progress >= 0 && progress <= 100);
        }
        waitForTransfer();
        assertNull(context.getException());
        // After the transfer ends the operator id is back to an empty string.
        assertEquals("", context.getOperatorId());
    }

    @Test
    public void failedSetupDoesNotBlock() throws Exception {
        MigrationService.getInstance().updateFineDBConfig(new DBConfigBean("org.example.NoSuchDriver",
                "jdbc:nothing://localhost/db", "u", "p", null));
        try {
            // With an unknown driver no dialect can be worked out and the call throws; the flag
            // must then be false, or the valid start that follows would be refused.
            MigrationService.getInstance().startTransfer("op1");
            fail("a transfer without a dialect started");
        } catch (Exception e) {
            // no dialect
        }
        assertFalse(MigrationContext.getInstance().isTransferring());
        MigrationService.getInstance().updateFineDBConfig(target());
        MigrationService.getInstance().startTransfer("op1");
        waitForTransfer();
        assertNull(MigrationContext.getInstance().getException());
    }

    @Test
    public void targetIsNotThePlatformDatabase() throws Exception {
        DBOption own = FineDBProperties.getInstance().get();
        // The target is the platform's own database: the transfer ends with an exception and the
        // user is still there afterwards.
        MigrationService.getInstance().updateFineDBConfig(DBConfigBean.fromDBOption(own));
        MigrationService.getInstance().startTransfer("op1");
        waitForTransfer();
        assertNotNull(MigrationContext.getInstance().getException());
        assertNotNull(AuthorityContext.getInstance().getUserController().getById(aliceId));
    }

    @Test
    public void progressOfAManager() throws Exception {
        // Drives one manager by hand through before, start and after, with doFinally in the
        // finally block so it runs even when a step throws.
        DBOption option = target().toDBOption();
        FineDBTransferManager manager = new FineDBTransferManager(option);
        try {
            manager.beforeTransfer();
            // Progress reads 0 before the copy and 100 right after it.
            assertEquals(0, manager.getProgress());
            manager.startTransfer();
            assertEquals(100, manager.getProgress());
            manager.afterTransfer();
        } finally {
            manager.doFinally();
        }
        assertEquals(1, rows("fine_user"));
    }

    @Test
    public void failedTransferRollsBack() throws Exception {
        // Registers the entity with the plugin database so the transfer has a plugin table to
        // copy.
        PluginDBManager.getInstance().addEntityClasses(PluginRowEntity.class);
        DBProvider plugin = PluginDBManager.getInstance().getDBProvider();
        plugin.getSessionFactory().openSession().close();
        // The plugin's table on the target has a column that its rows leave empty, so its copy
        // fails after the platform's tables were copied.
        try (Connection c = DriverManager.getConnection(targetUrl, "SA", ""); Statement s = c.createStatement()) {
            s.execute("create table test_plugin_row (id varchar(255) primary key, note varchar(50), extra int not null)");
        }
        // The row is saved with note set and no extra value; the target's extra column is not
        // null, so copying this row fails.
        org.hibernate.Session session = plugin.getSessionFactory().openSession();
        session.beginTransaction();
        PluginRowEntity row = new PluginRowEntity();
        row.setId("r1");
        row.note = "n";
        session.save(row);
        session.getTransaction().commit();
        session.close();

        String oldUrl = FineDBProperties.getInstance().get().getUrl();
        MigrationService.getInstance().updateFineDBConfig(target());
        MigrationService.getInstance().startTransfer("op1");
        waitForTransfer();
        assertNotNull(MigrationContext.getInstance().getException());
        // The status error is the exception's message through String.valueOf, so a null message
        // compares as "null".
        assertEquals(String.valueOf(MigrationContext.getInstance().getException().getMessage()),
                MigrationService.getInstance().getStatus().get("error"));
        // The platform's rows that were copied are taken out again; the settings are unchanged.
        assertEquals(0, rows("fine_user"));
        // Neither table keeps rows, db.properties still names the old database, no .bak was
        // written and the flag stays false.
        assertEquals(0, rows("test_plugin_row"));
        assertEquals(oldUrl, file("db.properties").getProperty("url"));
        assertFalse(new File(folder.getRoot(), "config/db.properties.bak").exists());
        assertFalse(MigrationContext.getInstance().isAlreadyTransferred());
    }

    @Test
    public void page() throws Exception {
        // before the server is set up every caller counts as the operator
        SystemConfig.getInstance().setServerInitStatus("");
        Map<String, Object> param = new HashMap<String, Object>();
        // Fills the template's placeholders: the tags for the migration component's styles and
        // scripts, and the operator flag, which is true here because the server status is empty.
        PathGroup group = AtomBuilder.create().buildAssembleFilePath(null, MigrationComponent.KEY);
        param.put("charset", "UTF-8");
        param.put("styleTag", AtomBuilder.create().toHtmlTag(group.toStylePathGroup()));
        param.put("scriptTag", AtomBuilder.create().toHtmlTag(group.toScriptPathGroup()));
        param.put("isMigrationOperator", MigrationContext.getInstance().isMigrationOperator(null));
        param.put("system", "{\"hyperlink\":{}}");
        String html = WebServiceUtils.parseWebPageResourceSafe("/com/fr/web/controller/decision/entrance/resources/migration.html", param);
        assertTrue(html.contains("migration.min.js"));
        assertTrue(html.contains("migration.min.css"));
        // The shared UI script must come before the migration script in the page.
        assertTrue(html.indexOf("ui.min.js") < html.indexOf("migration.min.js"));
        assertTrue(html.contains("Dec.isMigrationOperator = true;"));
        // No "${" left means every placeholder in the template got a value.
        assertFalse(html.contains("${"));
        // The built script the tag points to must be on the class path.
        assertNotNull(getClass().getResource("/com/fr/web/resources/dist/migration.min.js"));
    }

    /**
     * A plugin entity whose mapping has no extra column; the target's table for it gets one that
     * is not null, which makes its copy fail.
     */
    @Entity
    @Table(name = "test_plugin_row")
    public static class PluginRowEntity extends BaseEntity {
        @Column(name = "note", length = 50)
        String note;
    }
}
