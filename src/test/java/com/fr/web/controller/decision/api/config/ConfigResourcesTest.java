/*
 * Drives the appearance, email and connection resources directly, passing each call a mock request
 * that carries a bearer token for an admin created in setUp, so no web server sits in between.
 * Each test changes settings through a resource and reads them back through the same resource. The
 * appearance test then loads the config service in a new class loader, to show that the values
 * came from the files under the temporary decision.home. The email and connection tests also check
 * failures: a port with no SMTP listener, and an unreachable HSQLDB server or an unknown driver
 * class.
 */
package com.fr.web.controller.decision.api.config;

import com.fr.decision.config.PasswordStrategyConfig;
import com.fr.decision.Platforms;
import com.fr.decision.webservice.bean.config.CustomCoverIconBean;
import com.fr.decision.webservice.bean.config.EmailConfigBean;
import com.fr.decision.webservice.bean.config.LoginAppearanceConfigBean;
import com.fr.decision.webservice.bean.config.StyleConfigBean;
import com.fr.decision.webservice.bean.config.ThemeConfigBean;
import com.fr.decision.webservice.bean.datasource.ConnectionInfoBean;
import com.fr.decision.webservice.bean.entry.DirectoryBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.v10.entry.cache.EntryTreeCache;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.security.JwtUtils;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The appearance, email and connection jobs, calling the resources with a logged-in admin's
 * request, over an in-memory database joined as the start joins it.
 */
public class ConfigResourcesTest {

    /**
     * Rebuilt in each setUp with a fresh admin token. The one response object is passed to every
     * resource call in a test.
     */
    private MockHttpServletRequest req;
    private final MockHttpServletResponse res = new MockHttpServletResponse();

    @BeforeClass
    public static void home() throws Exception {
        // Set once, before the first setUp runs Platforms.start, so the work folder is a new
        // temporary directory and no settings from an earlier run are found there.
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
    }

    @Before
    public void setUp() throws Exception {
        Platforms.start("config");
        // Turned off before the admin is added with the short password adminpw.
        PasswordStrategyConfig.getInstance().setPasswordStrengthLimit(false);
        UserBean admin = new UserBean(null, true, null, null, "admin", null);
        admin.setPassword("adminpw");
        UserService.getInstance().addAdminUser(admin);
        // Every resource call in the tests gets this request, whose Authorization header holds a
        // bearer token that JwtUtils makes for the admin user.
        req = new MockHttpServletRequest();
        req.addHeader("Authorization", "Bearer " + JwtUtils.createDefaultJWT("admin"));
    }

    @Test
    public void loginAppearanceThemesAndStyleAreSetAndKeptAfterRestart() throws Exception {
        AppearanceResource resource = new AppearanceResource();
        // The stored login config is read, two fields are changed and the whole bean is written
        // back, so every field the test does not touch is sent with the value it was read with.
        LoginAppearanceConfigBean login = (LoginAppearanceConfigBean) resource.getLoginConfig(req, res, "v10").getData();
        login.setLoginTitle("Welcome");
        login.setLoginColor("#112233");
        resource.setLoginConfig(req, res, "v10", login);
        assertEquals("Welcome", ((LoginAppearanceConfigBean) resource.getLoginConfig(req, res, "v10").getData()).getLoginTitle());

        ThemeConfigBean dark = new ThemeConfigBean();
        dark.setThemeId("dark");
        resource.setCurrentTheme(req, res, "v10", dark);
        for (Object theme : (List<?>) resource.getAllThemes(req, res, "v10").getData()) {
            // For each theme, isCurrent must equal whether its id is dark: the chosen theme is
            // current and every other one is not.
            assertEquals("dark".equals(((ThemeConfigBean) theme).getThemeId()), ((ThemeConfigBean) theme).isCurrent());
        }
        StyleConfigBean style = (StyleConfigBean) resource.getStyleConfig(req, res, "v10").getData();
        style.setColorScheme(2);
        resource.setStyleConfig(req, res, "v10", style);
        assertEquals(2, ((StyleConfigBean) resource.getStyleConfig(req, res, "v10").getData()).getColorScheme());

        // a restart: the config classes loaded afresh read the work folder's files
        List<URL> urls = new ArrayList<URL>();
        // The test's own class path is split entry by entry, and each entry becomes a URL of the
        // new loader.
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        // With the platform class loader as its parent, this loader cannot hand ConfigService over
        // to the loader that already holds it. The class and its singleton are therefore created
        // anew and can only know the colour and theme from what was written to disk. These classes
        // differ from the imported ones, so they are reached by reflection; a cast would throw
        // ClassCastException.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Class<?> service = loader.loadClass("com.fr.decision.webservice.v10.config.ConfigService");
            Object instance = service.getMethod("getInstance").invoke(null);
            Object bean = service.getMethod("getLoginAppearanceConfig").invoke(instance);
            assertEquals("#112233", bean.getClass().getMethod("getLoginColor").invoke(bean));
            Object themes = service.getMethod("getAllThemes").invoke(instance);
            Method current = loader.loadClass("com.fr.decision.webservice.bean.config.ThemeConfigBean").getMethod("isCurrent");
            // Index 1 must be the dark theme, because the loop above allows only dark to be
            // current.
            assertEquals(Boolean.TRUE, current.invoke(((List<?>) themes).get(1)));
        }
    }

    @Test
    public void coverIconsAreAddedListedGivenToEntriesAndDeleted() throws Exception {
        AppearanceResource resource = new AppearanceResource();
        CustomCoverIconBean icon = new CustomCoverIconBean();
        icon.setName("sun");
        // The icon is sent with only a name; the id used below is the one that the listing gives
        // back after the add.
        resource.addCustomCoverIcon(req, res, "v10", icon);
        CustomCoverIconBean added = (CustomCoverIconBean) ((List<?>) resource.getCustomCoverIcon(req, res, "v10").getData()).get(0);
        DirectoryBean entry = new DirectoryBean();
        entry.setId("report-1");
        entry.setPId("folder");
        // The entry report-1 under folder gets the new icon's id as its cover.
        entry.setCoverId(added.getId());
        resource.editEntryCoverIcon(req, res, "v10", entry);
        List<?> entries = (List<?>) resource.getEntrys(req, res, "v10", "folder").getData();
        assertEquals(added.getId(), ((DirectoryBean) entries.get(0)).getCoverId());

        resource.deleteCustomCoverIcon(req, res, "v10", added);
        // Cleared between the delete and the listings below, so getEntrys does not answer from an
        // entry tree built before the delete.
        EntryTreeCache.getInstance().clear();
        assertTrue(((List<?>) resource.getCustomCoverIcon(req, res, "v10").getData()).isEmpty());
        // After the icon is deleted, folder lists no entries at all, including the one that used
        // the icon as its cover.
        assertTrue(((List<?>) resource.getEntrys(req, res, "v10", "folder").getData()).isEmpty());
    }

    @Test
    public void emailIsSetAndTestedOnTheSmtpServerAndAWrongServerIsReported() throws Exception {
        // A port that no socket holds, used for the GreenMail SMTP server on localhost.
        int port = freePort();
        GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            EmailResource resource = new EmailResource();
            EmailConfigBean bean = new EmailConfigBean();
            bean.setSmtpServer("localhost");
            bean.setPort(port);
            bean.setFromEmail("admin@example.org");
            resource.setEmailConfig(req, res, "v10", bean);
            EmailConfigBean stored = (EmailConfigBean) resource.getEmailConfig(req, res, "v10").getData();
            assertEquals(port, stored.getPort());
            assertTrue(stored.isValid());
            // testEmail sends through the stored settings; the checks below expect exactly one
            // message, addressed to the from address.
            resource.testEmail(req, res, "v10", stored);
            assertEquals(1, mail.getReceivedMessages().length);
            assertEquals("admin@example.org", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
        } finally {
            // Stopped in finally, so the server ends even if an assertion before it fails.
            mail.stop();
        }
        EmailConfigBean wrong = new EmailConfigBean();
        wrong.setSmtpServer("localhost");
        // A fresh free port with nothing listening on it, so testEmail cannot reach an SMTP server
        // there.
        wrong.setPort(freePort());
        wrong.setFromEmail("admin@example.org");
        try {
            new EmailResource().testEmail(req, res, "v10", wrong);
            fail();
        } catch (javax.mail.MessagingException expected) {
            // The failure's message must name the host that was tried.
            assertTrue(expected.getMessage().contains("localhost"));
        }
    }

    @Test
    public void connectionsAreAddedListedTestedPooledShutDownUpdatedAndDeleted() throws Exception {
        ConnectionsResource resource = new ConnectionsResource();
        ConnectionInfoBean bean = new ConnectionInfoBean();
        bean.setConnectionName("local");
        bean.setDriver("org.hsqldb.jdbc.JDBCDriver");
        // A random UUID in the in-memory HSQLDB name gives each run its own empty database. SA
        // with an empty password is HSQLDB's default account.
        bean.setUrl("jdbc:hsqldb:mem:data" + UUID.randomUUID());
        bean.setUser("SA");
        bean.setPassword("");
        resource.addConnectionsConfig(req, res, "v10", bean);
        // Both forms of getConnectionsInfos, with and without the extra int argument, list the one
        // connection that was added.
        assertEquals(1, ((List<?>) resource.getConnectionsInfos(req, res, "v10", null).getData()).size());
        assertEquals(1, ((List<?>) resource.getConnectionsInfos(req, res, "v10", 1, null).getData()).size());

        String[] schemas = (String[]) resource.testConnectionData(req, res, "v10", bean).getData();
        // PUBLIC is the schema HSQLDB creates by default, so it must be among the names that
        // testConnectionData returns.
        assertTrue(java.util.Arrays.asList(schemas).contains("PUBLIC"));

        // A connection borrowed from the pool for local and held open, so the pool info below
        // counts one active connection.
        java.sql.Connection used = ConnectionPoolManager.getInstance().getConnection("local",
                com.fr.file.ConnectionConfig.getInstance().getConnection("local"));
        Map<?, ?> info = (Map<?, ?>) resource.getConnectionPoolInfo(req, res, "v10", "local").getData();
        assertEquals(1, info.get("active"));
        // Returned before shutdownConnection; after the shutdown, isRunning must report the pool
        // for local as stopped.
        used.close();
        resource.shutdownConnection(req, res, "v10", "local");
        assertFalse(ConnectionPoolManager.getInstance().isRunning("local"));

        // connectionName still says local and names the connection to change, while
        // newConnectionName carries the name it gets.
        bean.setNewConnectionName("renamed");
        bean.setMaxActive(5);
        resource.updateConnectionInfo(req, res, "v10", bean);
        ConnectionInfoBean listed = (ConnectionInfoBean) ((List<?>) resource.getConnectionsInfos(req, res, "v10", null).getData()).get(0);
        assertEquals("renamed", listed.getConnectionName());
        assertEquals(5, listed.getMaxActive());
        resource.deleteConnectionInfo(req, res, "v10", listed);
        assertTrue(((List<?>) resource.getConnectionsInfos(req, res, "v10", null).getData()).isEmpty());
    }

    @Test
    public void aConnectionTestFailsOnABadUrlOrAMissingDriver() throws Exception {
        ConnectionInfoBean bad = new ConnectionInfoBean();
        bad.setConnectionName("bad");
        bad.setDriver("org.hsqldb.jdbc.JDBCDriver");
        // A network HSQLDB URL on a port with no server behind it, so opening the connection
        // throws SQLException.
        bad.setUrl("jdbc:hsqldb:hsql://localhost:" + freePort() + "/none");
        bad.setUser("SA");
        bad.setMaxWait(1000L);
        try {
            new ConnectionsResource().testConnectionData(req, res, "v10", bad);
            fail();
        } catch (java.sql.SQLException expected) {
            // the server cannot be reached
        }
        // The same bean, now with a driver class that is not on the class path; the test expects
        // DriverNotFoundException carrying code 21300018.
        bad.setDriver("org.example.NoDriver");
        try {
            new ConnectionsResource().testConnectionData(req, res, "v10", bad);
            fail();
        } catch (com.fr.decision.webservice.exception.general.DriverNotFoundException expected) {
            assertEquals("21300018", expected.errorCode());
        }
    }

    /**
     * Binding port 0 makes the system pick an unused port. The socket is closed at once, so the
     * caller can bind that port itself or find nothing listening there.
     */
    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
