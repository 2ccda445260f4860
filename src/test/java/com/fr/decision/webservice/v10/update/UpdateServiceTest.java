/*
 * Runs the update and update-push jobs against a local update folder, writing the build file and
 * change log once before all tests and starting the update server over them. Each test writes the
 * jars it needs under the workspace home and cleans up after itself. The jar tests start an
 * update, poll its progress map until it ends, check the files in lib, then roll back to the
 * newest backup and delete every backup so the next test finds none. The push test drives the
 * scheduled job directly and counts admin messages before and after.
 */
package com.fr.decision.webservice.v10.update;

import com.fr.decision.config.SystemConfig;
import com.fr.decision.config.UpdatePushConfig;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.scheduler.QuartzContext;
import com.fr.stable.query.QueryFactory;
import com.fr.update.UpdateServer;
import com.fr.web.controller.decision.api.login.Logins;
import com.fr.workspace.WorkContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.quartz.JobKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The update jobs as the start joins them, against the update server stand-in: latest build and
 * change log, jar update (a jar replaced, one emptied) with backup and rollback (also after a failed
 * update), and the push job.
 */
public class UpdateServiceTest {

    /**
     * Workspace root read from the started server; every relative path in write and read resolves
     * against it.
     */
    private static File home;

    /**
     * Server init status as found after start, put back after the class so the tests leave the
     * config as they found it.
     */
    private static String initStatus;

    @AfterClass
    public static void stop() {
        SystemConfig.getInstance().setServerInitStatus(initStatus);
    }

    @BeforeClass
    public static void start() throws Exception {
        // Keeps a home set by another test class in the same JVM and only makes a temporary one
        // when none is set.
        if (System.getProperty("decision.home") == null) {
            System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        }
        MockMvc mvc = Logins.server();
        // Read after the server is up and before anything changes it, so stop restores the status
        // the start produced.
        initStatus = SystemConfig.getInstance().getServerInitStatus();
        Logins.adminBearer(mvc);
        home = new File(WorkContext.getCurrent().getPath());
        // The delete key names c.jar, which the jar test below expects to be emptied rather than
        // replaced.
        write("update-server/build.properties", "buildNO=2024.01.20\nversion=10.5\ndelete=c.jar\n");
        write("update-server/changelog.json", "[{\"product\":\"REPORT\",\"title\":\"REPORT-1 export fixed\",\"update\":\"2024-01-10 09:00:00\",\"create\":\"2024-01-02 09:00:00\"},"
                + "{\"product\":\"DEC\",\"title\":\"DEC-2 login page\",\"update\":\"2024-01-12 09:00:00\",\"create\":\"2024-01-03 09:00:00\"},"
                + "{\"product\":\"DEC\",\"title\":\"OTHER-3 hidden\",\"update\":\"2024-01-12 09:00:00\",\"create\":\"2024-01-03 09:00:00\"},"
                + "{\"product\":\"CHART\",\"title\":\"CHART-4 later\",\"update\":\"2024-03-01 09:00:00\",\"create\":\"2024-02-03 09:00:00\"}]");
        UpdateServer.start();
    }

    /**
     * Creates missing parent folders first, so a path such as lib/b.jar/locked also makes the
     * lib/b.jar folder.
     */
    private static void write(String path, String text) throws Exception {
        File file = new File(home, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(home, path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Starts the update and polls its progress every 100 ms, up to 100 times, about ten seconds in
     * all. It returns only once updating is false and a status is present, because a map with
     * updating false and no status may come back before the update has set either.
     */
    private static Map<String, Object> runUpdate() throws Exception {
        UpdateService.getInstance().updateJar();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            Map<String, Object> process = UpdateService.getInstance().getUpdateProcess();
            if (Boolean.FALSE.equals(process.get("updating")) && process.get("status") != null) {
                return process;
            }
        }
        throw new AssertionError("the update did not end");
    }

    @Test
    public void latestBuildAndChangeLog() throws Exception {
        // The expected value is the buildNO line of build.properties written in start.
        assertEquals("2024.01.20", UpdateService.getInstance().getLatestJarTime());
        // Of the four log entries, the test expects two: CHART-4 falls outside January by its
        // update date and OTHER-3 is expected to be left out. The two that remain come newest
        // update first, so DEC-2 (January 12) comes before REPORT-1 (January 10).
        List<Map<String, String>> log = UpdateService.getInstance().getUpdateLog("2024-01-01", "2024-01-31", "");
        assertEquals(2, log.size());
        assertEquals("DEC-2 login page", log.get(0).get("title"));
        assertEquals("REPORT-1 export fixed", log.get(1).get("title"));
        assertEquals(1, UpdateService.getInstance().getUpdateLog("2024-01-01", "2024-01-31", "export").size());
    }

    @Test
    public void updateReplacesJarsAndRollbackPutsThemBack() throws Exception {
        write("lib/a.jar", "old a");
        write("lib/c.jar", "old c");
        write("update-server/jars/a.jar", "new a");
        // Removing b.jar on both sides means only a.jar is replaced and c.jar is handled through
        // the delete list.
        new File(home, "update-server/jars/b.jar").delete();
        new File(home, "lib/b.jar").delete();
        assertEquals("success", runUpdate().get("status"));
        assertEquals("new a", read("lib/a.jar"));
        // Under the delete rule c.jar is not removed but rewritten as a zip, which starts with the
        // "PK" signature.
        assertTrue(read("lib/c.jar").startsWith("PK"));
        UpdateService.getInstance().rollback(newest().getId());
        assertEquals("old a", read("lib/a.jar"));
        assertEquals("old c", read("lib/c.jar"));
        clearBackups();
    }

    /**
     * Picks the backup with the latest time and returns null on an empty list; on equal times the
     * first one listed wins.
     */
    private static BackupNodeBean newest() throws Exception {
        BackupNodeBean newest = null;
        for (BackupNodeBean node : UpdateService.getInstance().getBackupList()) {
            if (newest == null || node.getBackupTime().after(newest.getBackupTime())) {
                newest = node;
            }
        }
        return newest;
    }

    /**
     * Deletes one id per call, then checks that the list is empty so a leftover backup fails here
     * and not in a later test.
     */
    private static void clearBackups() throws Exception {
        for (BackupNodeBean node : UpdateService.getInstance().getBackupList()) {
            UpdateService.getInstance().deleteBackup(new String[]{node.getId()});
        }
        assertTrue(UpdateService.getInstance().getBackupList().isEmpty());
    }

    @Test
    public void failedUpdateIsRolledBack() throws Exception {
        write("lib/a.jar", "old a");
        write("update-server/jars/a.jar", "new a");
        write("update-server/jars/b.jar", "new b");
        // b.jar cannot be replaced: a folder with a file stands in its place
        write("lib/b.jar/locked", "x");
        Map<String, Object> process = runUpdate();
        assertEquals("error", process.get("status"));
        // The failed update is expected to leave the jar it already replaced in place; only the
        // explicit rollback restores it.
        assertEquals("new a", read("lib/a.jar"));
        UpdateService.getInstance().rollback(newest().getId());
        assertEquals("old a", read("lib/a.jar"));
        clearBackups();
        // The file is removed before its folder because File.delete does not remove a folder that
        // still has contents.
        new File(home, "lib/b.jar/locked").delete();
        new File(home, "lib/b.jar").delete();
        new File(home, "update-server/jars/b.jar").delete();
    }

    @Test
    public void pushJobRecordsNewerVersionsAndMessagesTheAdmin() throws Exception {
        assertTrue(QuartzContext.getInstance().getScheduler().checkExists(new JobKey("updatePushTask", "updatePushGroup")));
        // Recording an older version than the build's 10.5 makes the first run see a newer
        // version, store it and message the admin once.
        UpdatePushService.getInstance().recordPushVersion("9.4");
        int messages = messages();
        new UpdatePushJob().run(null, null);
        assertEquals("10.5", UpdatePushConfig.getInstance().getVersion());
        assertEquals(messages + 1, messages());
        // A second run with 10.5 already stored adds no message. After 10.6 is recorded, a run
        // keeps 10.6 and adds no message either.
        new UpdatePushJob().run(null, null);
        assertEquals(messages + 1, messages());
        UpdatePushService.getInstance().recordPushVersion("10.6");
        new UpdatePushJob().run(null, null);
        assertEquals("10.6", UpdatePushConfig.getInstance().getVersion());
        assertEquals(messages + 1, messages());
    }

    /**
     * An empty query matches every message, so the count covers all admins and all kinds.
     */
    private static int messages() throws Exception {
        return SystemContext.getInstance().getMessageController().findMessages(QueryFactory.create()).size();
    }
}
