/*
 * Builds the Spring context from DecisionWebConfig over a mock servlet context, a fresh home and a
 * new in-memory HSQLDB database. It takes the CloudOperationMaintenanceResource bean and calls its
 * methods with mock requests and responses. A local HttpServer answers /ping with 200, and its
 * address goes into config/cloud.properties before the context is built. All tests share the one
 * resource and home, so config and zip files written by one test stay on disk for the rest.
 */
package com.fr.web.controller.decision.api.config;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.monitor.realtime.RealTimeUsageMessage;
import com.fr.decision.webservice.DecisionWebConfig;
import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceBean;
import com.fr.finedb.FineDBProperties;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.db.option.DBOption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cloud operation and maintenance jobs through CloudOperationMaintenanceResource as the start
 * joins it; the market and the upload server refuse, a ping address on this machine answers.
 */
public class CloudOperationMaintenanceResourceTest {

    private static final String V = "v10";

    /**
     * The message the resource is expected to return when a call needs the market server.
     */
    private static final String CONNECT_FAILED = "The market server could not be reached.";

    private static File home;

    private static HttpServer ping;

    private static CloudOperationMaintenanceResource resource;

    private final MockHttpServletRequest req = new MockHttpServletRequest();

    private final MockHttpServletResponse res = new MockHttpServletResponse();

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("cloud").toFile();
        System.setProperty("decision.home", home.getPath());
        // Port 0 lets the system pick a free port, which is then read back into the properties
        // file.
        ping = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        ping.createContext("/ping", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A length of -1 sends the 200 with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        ping.start();
        write("config/cloud.properties", "ping=http://localhost:" + ping.getAddress().getPort() + "/ping\n");
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        // The nanoTime suffix gives a new in-memory database name each run, so no database already
        // in the same JVM is reused.
        option.setUrl("jdbc:hsqldb:mem:cloud" + System.nanoTime());
        option.setUsername("SA");
        FineDBProperties.getInstance().save(option);
        // Both contexts are reset before the Spring context is refreshed, after the database
        // option has been saved.
        AuthorityContext.reset();
        SystemContext.reset();
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(DecisionWebConfig.class);
        context.setServletContext(new MockServletContext());
        context.refresh();
        resource = context.getBean(CloudOperationMaintenanceResource.class);
    }

    @AfterClass
    public static void stop() {
        // A delay of 0 stops the server at once.
        ping.stop(0);
    }

    @Test
    public void getShowsSettingsOnlineWithDefaultsAndPutChangesThem() throws Exception {
        // The defaults are expected to be online true, reportCount as the string "0", and
        // uploadDaily false.
        Map<?, ?> info = (Map<?, ?>) resource.getCOMConfig(req, res, V).getData();
        assertEquals(Boolean.TRUE, info.get("online"));
        assertEquals("0", info.get("reportCount"));
        assertEquals(Boolean.FALSE, info.get("uploadDaily"));
        String id = (String) info.get("id");
        CloudOperationMaintenanceBean bean = new CloudOperationMaintenanceBean();
        bean.setAutoUpload(true);
        // Setting autoUpload is expected to show up as uploadDaily. The generated id is expected
        // to stay the same and to be written into MarketConfig.json under config.
        assertEquals("success", resource.putCOMConfig(req, res, V, bean).getData());
        info = (Map<?, ?>) resource.getCOMConfig(req, res, V).getData();
        assertEquals(Boolean.TRUE, info.get("uploadDaily"));
        assertEquals(id, info.get("id"));
        assertTrue(new String(Files.readAllBytes(new File(home, "config/com.fr.config.MarketConfig.json").toPath()),
                StandardCharsets.UTF_8).contains(id));
    }

    @Test
    public void openSwitchesTheFeatureOn() throws Exception {
        resource.postOpen(req, res, V);
        assertEquals(Boolean.TRUE, ((Map<?, ?>) resource.getCOMConfig(req, res, V).getData()).get("open"));
    }

    @Test
    public void manualBuildsThisMonthsPack() throws Exception {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; May 2023 gives treas202305.
        String name = String.format("treas%04d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        resource.getManual(req, res, V);
        assertTrue(new File(home, "treasures/" + name + ".zip").isFile());
    }

    @Test
    public void verifyThenDownloadGivesTheMonthsZip() throws Exception {
        Calendar day = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the record falls at 10:00 on 20 May 2023,
        // local time.
        day.clear();
        day.set(2023, Calendar.MAY, 20, 10, 0);
        // The values 0.5 and 4242 are the ones looked for later in the CSV line, as ",0.5,4242,".
        RealTimeUsageMessage message = RealTimeUsageMessage.build(0.5, 4242L);
        message.setTime(day.getTimeInMillis());
        MetricRegistry.getMetric().submit(message);
        // The range runs from one year and month to another; here both ends are May 2023.
        Map<?, ?> result = (Map<?, ?>) resource.verifyDataPack(req, res, V, 2023, 5, 2023, 5).getData();
        assertEquals("success", result.get("status"));
        resource.downloadDataPack(req, res, V, 2023, 5, 2023, 5);
        assertTrue(res.getContentType().startsWith("application/zip"));
        assertEquals("attachment; filename=treas202305.zip", res.getHeader("Content-disposition"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(res.getContentAsByteArray()));
        boolean found = false;
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            // The entry path is the month's pack folder, then the day folder, then realTime.csv.
            if (entry.getName().equals("treas202305/20230520/realTime.csv")) {
                found = new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains(",0.5,4242,");
            }
        }
        assertTrue(found);
    }

    @Test
    public void futureMonthIsRefused() throws Exception {
        Calendar next = Calendar.getInstance();
        // Adding to the Calendar rolls December over to January of the next year.
        next.add(Calendar.MONTH, 1);
        int year = next.get(Calendar.YEAR);
        int month = next.get(Calendar.MONTH) + 1;
        Map<?, ?> verify = (Map<?, ?>) resource.verifyDataPack(req, res, V, year, month, year, month).getData();
        assertEquals("Dec-Cloud_Operation_Maintenance_Data_Pack_Not_Exist", verify.get("message"));
        Map<?, ?> upload = (Map<?, ?>) resource.uploadDataPack(req, res, V, year, month, year, month, true).getData();
        assertEquals("The date could not be verified.", upload.get("message"));
        // A refused month must leave no zip file in treasures.
        assertFalse(new File(home, String.format("treasures/treas%04d%02d.zip", year, month)).exists());
    }

    @Test
    public void uploadCheckAndUploadSayTheMarketRefused() throws Exception {
        // January to February 2023; both the check and the upload are expected to fail at the
        // market server.
        Map<?, ?> check = (Map<?, ?>) resource.uploadCheck(req, res, V, 2023, 1, 2023, 2).getData();
        assertEquals("failed", check.get("status"));
        assertEquals(CONNECT_FAILED, check.get("message"));
        Map<?, ?> upload = (Map<?, ?>) resource.uploadDataPack(req, res, V, 2023, 1, 2023, 2, false).getData();
        assertEquals(CONNECT_FAILED, upload.get("message"));
        assertFalse(new File(home, "treasures/treas202301.zip").exists());
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(home, path);
        // The home is a new temporary directory, so folders such as config have to be created
        // first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
