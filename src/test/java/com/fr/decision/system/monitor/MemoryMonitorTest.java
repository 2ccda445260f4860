/*
 * Exercises the memory-monitoring jobs against a fresh in-memory HSQLDB metrics store that starts
 * once per class. Before each test the activator chain is stopped and every live session is
 * closed, so scores and session counts come only from what the test itself sets up. Tests mostly
 * drive the code by firing events through EventDispatcher, or by setting analyzer scores directly.
 * They then check SessionPoolManager contents, stored GC rows, mail that arrives at a local SMTP
 * server, or HTTP responses. The Session stub gives each session a fixed cell count and idle time,
 * so release and kill rules can be checked by session id.
 */
package com.fr.decision.system.monitor;

import com.fr.cluster.ClusterBridge;
import com.fr.config.EmailServerConfig;
import com.fr.decision.config.IntelliReleaseConfig;
import com.fr.decision.config.PrewarningConfig;
import com.fr.decision.system.monitor.cluster.LoadScoreProvider;
import com.fr.decision.system.monitor.cluster.LoadScoreView;
import com.fr.decision.system.monitor.gc.load.BalancePromoterScoreAnalyzer;
import com.fr.decision.system.monitor.gc.load.LoadEvent;
import com.fr.decision.system.monitor.gc.load.LoadLevel;
import com.fr.decision.system.monitor.gc.load.RuntimeMemScoreProvider;
import com.fr.decision.system.monitor.gc.load.RuntimeMemoryLoad;
import com.fr.decision.system.monitor.gc.log.GcInfoMessage;
import com.fr.decision.system.monitor.prewarning.PreWarning;
import com.fr.decision.system.monitor.release.IntellijRelease;
import com.fr.decision.system.monitor.release.ReleaseStrategy;
import com.fr.decision.system.monitor.release.ReleaseStrategyFactory;
import com.fr.decision.system.monitor.session.HistorySessionBean;
import com.fr.decision.system.monitor.session.LiveSessionBean;
import com.fr.decision.webservice.bean.config.PrewarningConfigBean;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.WebContextProvider;
import com.fr.web.controller.decision.api.prewarning.PrewarningResource;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.cluster.pressure.ValuatedNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The memory jobs over an in-memory metrics store: the GC chain after a forced GC, the pre-warning
 * resource's work, the pre-warning send, the intelligent release and the memory alarm's wait; then
 * the rules of load levels, release strategies and the pre-warning's count and interval.
 */
public class MemoryMonitorTest {

    /**
     * One minute in milliseconds. Session uses it to backdate a stub's last access by its idle
     * minutes.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * The request is static and shared by every test, while the response and resource are fields,
     * so JUnit builds new ones for each test method.
     */
    private static final MockHttpServletRequest REQ = new MockHttpServletRequest();
    private final PrewarningResource resource = new PrewarningResource();
    private final MockHttpServletResponse res = new MockHttpServletResponse();

    @BeforeClass
    public static void home() throws Exception {
        // Points the decision home at a new temporary directory before the metrics store starts,
        // so each run begins with no files left over there.
        System.setProperty("decision.home", Files.createTempDirectory("memory").toString());
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        // The nanoTime suffix gives this run its own named in-memory database rather than
        // reopening one that another start in the same JVM may have filled.
        option.setUrl("jdbc:hsqldb:mem:memory" + System.nanoTime());
        option.setUsername("SA");
        // Must come before any test submits or queries records; gcRows reads from this store.
        MetricRegistry.start(new DBProvider(option));
    }

    @Before
    public void quiet() {
        // the started chain would change the scores under a test that sets them
        MemoryActivator.getInstance().stop();
        // Closing every session here means counts asserted later, such as two left after MEDIUM,
        // cover only the sessions that test added.
        for (SessionProvider session : SessionPoolManager.getSessions()) {
            SessionPoolManager.closeSession(session.getSessionID());
        }
    }

    @Test
    public void forcedGcIsLoggedRecordedAndEstimated() throws Exception {
        // A one-element array lets the anonymous listener record the level it receives while the
        // variable stays effectively final.
        final LoadLevel[] fired = new LoadLevel[1];
        Listener<LoadLevel> listener = new Listener<LoadLevel>() {
            @Override
            public void on(Event event, LoadLevel level) {
                fired[0] = level;
            }
        };
        // The listener is registered before the chain starts, so the first notification after the
        // forced GC cannot be missed.
        EventDispatcher.listen(LoadEvent.NOTIFICATION, listener);
        MemoryActivator.getInstance().start();
        try {
            System.gc();
            File folder = new File(System.getProperty("LOG_HOME"), "gclogs");
            File log = new File(folder, "none");
            // Polls up to 100 times at 100 ms, about 10 s, until a level has fired, a log exists
            // in gclogs and a GC row is stored. The log starts as a file named none, which the
            // loop replaces with the first file the folder lists.
            for (int i = 0; i < 100 && (fired[0] == null || !log.exists() || gcRows().isEmpty()); i++) {
                Thread.sleep(100);
                File[] logs = folder.listFiles();
                log = logs == null || logs.length == 0 ? log : logs[0];
            }
            // The log must hold the JVM's full-GC line for an explicit System.gc() call.
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("[Full GC (System.gc()) "));
            assertEquals("Full GC", gcRows().get(0)[0]);
            // Ties the event to the score: the fired level must equal the one derived from the
            // current release-promoter score.
            assertEquals(LoadLevel.fromScore(RuntimeMemScoreProvider.getReleasePromoterScore()), fired[0]);
            // The current node's pressure after the GC must be at most 1.
            assertTrue(MemoryActivator.getInstance().getLoadScoreView().getNodePressure(ClusterBridge.getView().getCurrent().getId()).getValue() <= 1);
        } finally {
            // Stopping the listener in finally keeps it from catching events fired by later tests.
            EventDispatcher.stopListen(listener);
        }
    }

    @Test
    public void pressureOfALatePublishIsStillRead() throws Exception {
        final CountDownLatch publishing = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger calls = new AtomicInteger();
        // The provider returns a steady score of 60 and asks to be read every 1000 ms, so the test
        // waits for about one and a half seconds of reads before the slow one.
        LoadScoreView view = new LoadScoreView(new LoadScoreProvider() {
            public int getLoadScore() {
                // the first score is taken at the start, the second at the first publish; the
                // second publish, at one and a half intervals, is slow
                if (calls.incrementAndGet() == 3) {
                    publishing.countDown();
                    try {
                        // Blocks the third read until the test counts done down, which holds that
                        // publish open while the test reads the pressure.
                        done.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return 60;
            }

            public long suggestRetrieveInterval() {
                return 1000;
            }
        });
        try {
            // Waits up to 10 s for the third read to begin.
            assertTrue(publishing.await(10, TimeUnit.SECONDS));
            // After a 200 ms pause, with the publish still blocked, the node must still be
            // readable with the earlier value: 0.5 for a steady score of 60.
            Thread.sleep(200);
            ValuatedNode node = view.getNodePressure(ClusterBridge.getView().getCurrent().getId());
            assertNotNull(node);
            assertEquals(0.5f, node.getValue(), 0);
        } finally {
            // Counting done down first lets the blocked read return before the view is closed.
            done.countDown();
            view.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void resourceReadsAndSetsConfigListsAndKillsSessions() throws Exception {
        PrewarningConfigBean bean = new PrewarningConfigBean();
        bean.setMailRemindOpen(true);
        bean.setMailReceivers(Arrays.asList("ops@localhost"));
        // The config is written through the resource and then read back, so both the set and the
        // get path are covered.
        resource.setPrewarningConfig(REQ, res, "v10", bean);
        bean = (PrewarningConfigBean) resource.getPrewarningConfig(REQ, res, "v10").getData();
        assertTrue(bean.isMailRemindOpen());
        assertEquals(Arrays.asList("ops@localhost"), bean.getMailReceivers());
        double percent = (Double) resource.getPercent(REQ, res, "v10", null).getData();
        // Memory in use is reported as a percentage, expected strictly between 0 and 100.
        assertTrue(percent > 0 && percent < 100);
        // Total memory is reported in MiB: the maximum heap in bytes divided by 1048576.
        assertEquals(Runtime.getRuntime().maxMemory() / 1048576L, resource.getTotalMemory(REQ, res, "v10", null).getData());

        // Three sessions: s1 on sales with 100 cells, idle 20 min; s2 on stock with 300 cells,
        // idle 1 min; s3 on sales with 500 cells, idle 0 min.
        SessionPoolManager.addSession(new Session("s1", "sales.cpt", 100, 20));
        SessionPoolManager.addSession(new Session("s2", "stock.cpt", 300, 1));
        SessionPoolManager.addSession(new Session("s3", "sales.cpt", 500, 0));
        // Filtering by "sales" lists s1 and s3 in that order.
        List<LiveSessionBean> live = (List<LiveSessionBean>) resource.getLiveSession(REQ, res, "v10", 0, "sales", null).getData();
        assertEquals(Arrays.asList("s1", "s3"), Arrays.asList(live.get(0).getSessionID(), live.get(1).getSessionID()));
        // With 10 and an empty filter only one session is listed; s1 is the only one idle longer
        // than 10 minutes.
        assertEquals(1, ((List<?>) resource.getLiveSession(REQ, res, "v10", 10, "", null).getData()).size());
        // The kill count is read before and after. Killing s1, s3 and the unknown id "none" must
        // raise it by exactly 2, so the unknown id is skipped without being counted.
        int killed = (Integer) resource.getKillSession(REQ, res, "v10", 5, null).getData();
        resource.killSessionById(REQ, res, "v10", new String[]{"s1", "s3", "none"}, null);
        assertEquals(killed + 2, resource.getKillSession(REQ, res, "v10", 5, null).getData());
        assertEquals("s2", SessionPoolManager.getSessions().get(0).getSessionID());
        List<HistorySessionBean> history = (List<HistorySessionBean>)
                resource.getAllHistorySessionInfo(REQ, res, "v10").getData();
        // History sums up the two closed sessions: a close count of 2, a maximum of 500 cells and
        // an average of (100 + 500) / 2 = 300.
        assertEquals(2, history.get(0).getCloseCount());
        assertEquals(500, history.get(0).getMaxCellSize());
        assertEquals(300, history.get(0).getAverageCellSize());
        Map<String, Object> proposal = (Map<String, Object>) resource.getMemoryProposal(REQ, res, "v10").getData();
        // The proposal's memory value must equal EstimateMonitor's current value.
        assertEquals(EstimateMonitor.getInstance().getMemory(), proposal.get("memory"));
    }

    @Test
    public void sustainedHighScoresSendOneWarningPerInterval() throws Exception {
        // Binding port 0 finds a free port, which is then closed and handed to the SMTP test
        // server.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // Pre-warning is registered before any score is fired so that it sees them all.
        PreWarning.getInstance().registerPreWarning();
        try {
            EmailServerConfig.getInstance().setSmtpServer("127.0.0.1");
            EmailServerConfig.getInstance().setPort(port);
            EmailServerConfig.getInstance().setFromEmail("platform@localhost");
            PrewarningConfig.getInstance().setWarningOpen(true);
            PrewarningConfig.getInstance().setMailRemindOpen(true);
            PrewarningConfig.getInstance().setMailReceivers(Arrays.asList("ops@localhost"));
            // The run of high scores broken by 84 sends no mail within a second. One more score of
            // 100 then brings the first mail, and four further scores of 90 bring no second mail,
            // which fits one warning per interval.
            scores(90, 90, 84, 85, 90);
            assertFalse(mail.waitForIncomingEmail(1000, 1));
            scores(100);
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            scores(90, 90, 90, 90);
            assertFalse(mail.waitForIncomingEmail(1000, 2));
        } finally {
            // Stopping pre-warning and switching it off in finally keeps scores fired by later
            // tests from sending mail.
            PreWarning.getInstance().stopPreWarning();
            PrewarningConfig.getInstance().setWarningOpen(false);
            mail.stop();
        }
    }

    @Test
    public void releaseFollowsTheLoadEventAndStrategyOfItsLevel() throws Exception {
        // LOW maps to the shared EMPTY strategy, and TERRIBLE's strategy reports its load status
        // as "terribleLoad".
        assertSame(ReleaseStrategy.EMPTY, ReleaseStrategyFactory.chooseStrategy(LoadLevel.LOW));
        assertEquals("terribleLoad", ReleaseStrategyFactory.chooseStrategy(LoadLevel.TERRIBLE).getLoadStatus());
        // idle has 10 cells and has been idle 40 min, big has 2,000,000 cells, and small has 10
        // cells; both big and small have been idle 1 min.
        SessionPoolManager.addSession(new Session("idle", "a.cpt", 10, 40));
        SessionPoolManager.addSession(new Session("big", "b.cpt", 2000000, 1));
        SessionPoolManager.addSession(new Session("small", "c.cpt", 10, 1));
        // Subscribes release to load events before any level is fired.
        IntellijRelease.getInstance().refreshListenGc(true);
        try {
            EventDispatcher.fire(LoadEvent.NOTIFICATION, LoadLevel.MEDIUM);
            // After MEDIUM two of the three sessions remain. After HIGH only small remains, so
            // idle and big are gone by then. ENDANGER clears the pool.
            assertEquals(2, SessionPoolManager.getSessions().size());
            EventDispatcher.fire(LoadEvent.NOTIFICATION, LoadLevel.HIGH);
            assertEquals("small", SessionPoolManager.getSessions().get(0).getSessionID());
            assertEquals(1, SessionPoolManager.getSessions().size());
            EventDispatcher.fire(LoadEvent.NOTIFICATION, LoadLevel.ENDANGER);
            assertTrue(SessionPoolManager.getSessions().isEmpty());
        } finally {
            // Stopping in finally keeps levels fired by later tests from releasing their sessions.
            IntellijRelease.getInstance().stopIntellijRelease();
        }
    }

    @Test
    public void memoryAlarmMakesTemplateRequestsWaitAtHighLoad() throws Exception {
        // Sets waitInLineRate to 1.0 through the same config path the web service uses.
        WebServiceUtils.setConfigValue(IntelliReleaseConfig.getInstance(), Collections.<String, Object>singletonMap("waitInLineRate", 1.0));
        BalancePromoterScoreAnalyzer.update(110, 120);
        MockHttpServletRequest template = new MockHttpServletRequest();
        template.setParameter("viewlet", "sales.cpt");
        MockHttpServletResponse page = new MockHttpServletResponse();
        // With the analyzer updated to 110 and 120, a template request, marked by its viewlet
        // parameter, is held back and gets a wait page. A request without viewlet passes.
        assertTrue(MemoryAlarm.getInstance().doSessionCheck(template, page));
        assertTrue(page.getContentAsString().contains("Please wait in line"));
        assertFalse(MemoryAlarm.getInstance().doSessionCheck(new MockHttpServletRequest(), res));
        // After the update to 50 and 120, the same template request passes.
        BalancePromoterScoreAnalyzer.update(50, 120);
        assertFalse(MemoryAlarm.getInstance().doSessionCheck(template, res));
    }

    @Test
    public void levelsComeFromScores() {
        // scoreOf(500, 600) is expected to give 100.
        assertEquals(100, BalancePromoterScoreAnalyzer.scoreOf(500, 600));
        // Level bounds: 59 is LOW, 60 is MEDIUM, 85 is HIGH and 100 is TERRIBLE.
        assertEquals(LoadLevel.LOW, LoadLevel.fromScore(59));
        assertEquals(LoadLevel.MEDIUM, LoadLevel.fromScore(60));
        assertEquals(LoadLevel.HIGH, LoadLevel.fromScore(85));
        assertEquals(LoadLevel.TERRIBLE, LoadLevel.fromScore(100));
        // With the second argument at 120, a first argument of 99 still reads LOW and 100 reads
        // HIGH.
        BalancePromoterScoreAnalyzer.update(99, 120);
        assertEquals(LoadLevel.LOW, RuntimeMemoryLoad.getInstance().get());
        BalancePromoterScoreAnalyzer.update(100, 120);
        assertEquals(LoadLevel.HIGH, RuntimeMemoryLoad.getInstance().get());
    }

    private static void scores(int... scores) {
        for (int score : scores) {
            // Each score is fired in the given order as its own BALANCE_UPDATE event.
            EventDispatcher.fire(LoadScoreEvent.BALANCE_UPDATE, score);
        }
    }

    private static List<Object[]> gcRows() throws Exception {
        // Reads only the gcType column of every stored GcInfoMessage, with no restriction.
        return MetricRegistry.getMetric().findWithMetaData(GcInfoMessage.class, QueryFactory.create(),
                Arrays.asList(new DataColumn("gcType"))).getRows();
    }

    /**
     * A session stub with a fixed op, user and address. getWebContext returns the stub itself, so
     * one object serves both interfaces.
     */
    public static class Session implements SessionProvider, WebContextProvider {
        private final String id;
        private final String path;
        private final int cells;
        private final long lastAccess;

        public Session(String id, String path, int cells, int idleMinutes) {
            this.id = id;
            this.path = path;
            this.cells = cells;
            // Because MINUTE is a long, idleMinutes * MINUTE is computed in long arithmetic. For
            // example, 20 idle minutes backdates the session by 1,200,000 ms.
            this.lastAccess = System.currentTimeMillis() - idleMinutes * MINUTE;
        }

        public String getSessionID() {
            return id;
        }

        public String getRelativePath() {
            return path;
        }

        public WebContextProvider getWebContext() {
            return this;
        }

        public String getOp() {
            return "view";
        }

        public int getCellCount() {
            return cells;
        }

        public long getLastAccessTime() {
            return lastAccess;
        }

        public String getUserName() {
            return "alice";
        }

        public String getAddress() {
            return "127.0.0.1";
        }
    }
}
