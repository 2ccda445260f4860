/*
 * Starts the collect activator once, over a temporary decision home and a fresh in-memory metrics
 * store. The home is seeded with a plugin descriptor and a previous run's shutdown file. Each test
 * then checks what that start left behind or drives a job directly. rows reads named columns of
 * stored records with time at least 0, and read loads exported files relative to the home. Every
 * test shares the one home and database, so records submitted by one test stay visible to the
 * others.
 */
package com.fr.decision.system.monitor.collect;

import com.fr.analysis.cloud.CloudAnalysisManager;
import com.fr.decision.fileserver.FineFileServer;
import com.fr.decision.fileserver.monitor.FileServerHealthMonitor;
import com.fr.decision.log.ExecuteMessage;
import com.fr.decision.system.monitor.container.ContainerMessage;
import com.fr.decision.system.monitor.gc.log.GcInfoMessage;
import com.fr.decision.system.monitor.plugin.PluginUsageMessage;
import com.fr.decision.system.monitor.realtime.RealTimeCPUInfo;
import com.fr.decision.system.monitor.realtime.RealTimeMemoryInfo;
import com.fr.decision.system.monitor.realtime.RealTimeUsageMessage;
import com.fr.decision.system.monitor.realtime.RealTimeUsageSampler;
import com.fr.decision.system.monitor.shutdown.ShutdownRecordMessage;
import com.fr.intelli.record.MetaDataList;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.message.AbstractMessage;
import com.fr.scheduler.QuartzContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The collect start over an in-memory database: the previous run's shutdown record, the collect
 * tasks, the day export and its time window, the samples and the file server health job.
 */
public class CollectActivatorTest {

    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("collect").toFile();
        System.setProperty("decision.home", home.getPath());
        // The seed files are written before start, because the tests expect start to read the
        // plugin and consume the shutdown file.
        write("plugins/demo/plugin.xml", "<plugin><name>demo</name><version>1.0</version></plugin>");
        write("assist/clouds/pid/shutdown.json", "{\"pid\":\"4242\",\"startTime\":5,\"upTime\":1000,\"signalName\":\"TERM\"}");
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        option.setUrl("jdbc:hsqldb:mem:collect" + System.nanoTime());
        option.setUsername("SA");
        // The store is started before the activator, since start records the previous shutdown
        // into it.
        MetricRegistry.start(new DBProvider(option));
        CollectActivator.getInstance().start();
    }

    @Test
    public void previousRunShutdownIsRecordedAtStart() throws Exception {
        // The shutdown row carries the pid, the signal and upTime from the seeded file, with
        // upTime stored as the long 1000.
        assertArrayEquals(new Object[]{"4242", "TERM", 1000L}, rows(ShutdownRecordMessage.class, "pid", "signalName", "upTime").get(0));
        // At start the shutdown file is removed and a launch file is written beside it.
        assertFalse(new File(home, "assist/clouds/pid/shutdown.json").exists());
        assertTrue(new File(home, "assist/clouds/pid/launch.json").exists());
    }

    @Test
    public void collectTasksAreScheduledAndRunOnDirectRun() throws Exception {
        // Both collect jobs must exist in the Quartz scheduler under the group cloudAnalysis after
        // start.
        assertTrue(QuartzContext.getInstance().getScheduler().checkExists(new JobKey("collect.containerMessage", "cloudAnalysis")));
        assertTrue(QuartzContext.getInstance().getScheduler().checkExists(new JobKey("collect.realTime", "cloudAnalysis")));
        // Sampling first makes sure a real-time record exists before the manual run.
        RealTimeUsageSampler.getInstance().sample();
        CloudAnalysisManager.manual();
        assertFalse(rows(RealTimeUsageMessage.class, "cpu", "memory").isEmpty());
        // The plugin row comes from the seeded plugin.xml, with register "free" and enabled true.
        assertArrayEquals(new Object[]{"demo", "1.0", "free", true}, rows(PluginUsageMessage.class, "plugin", "version", "register", "enable").get(0));
        List<Object[]> cpu = rows(ContainerMessage.class, "item", "value");
        // One container row must have item "cpu" and the processor count, as a string, for its
        // value.
        assertTrue(cpu.stream().anyMatch(r -> "cpu".equals(r[0]) && String.valueOf(Runtime.getRuntime().availableProcessors()).equals(r[1])));
    }

    @Test
    public void exportWritesTheDaysRecordsInItsWindow() throws Exception {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so start is midnight of the chosen day in the default time
        // zone.
        day.clear();
        day.set(2024, Calendar.MARCH, 15);
        long start = day.getTimeInMillis();
        // The three real-time records fall at start, exactly 24 h later, and 1 ms before. Only the
        // first is expected in the file, so the window includes its start and excludes its end: 2
        // lines, the header plus one row.
        submit(RealTimeUsageMessage.build(0.25, 100L), start);
        submit(RealTimeUsageMessage.build(0.5, 200L), start + 24L * 3600 * 1000);
        submit(RealTimeUsageMessage.build(0.75, 300L), start - 1);
        submit(GcInfoMessage.build(7L, "minor", "42", "", "Allocation Failure", 12L), start + 3600 * 1000);
        submit(new ExecuteMessage("a.cpt", "A", 1L, 0, 2L, 3L, "r", "u", true, "web", "chrome", "s"), start + 7200 * 1000);
        // A time 5 s into the day selects that whole day for export.
        CloudAnalysisManager.exportDay(new Date(start + 5000));
        // Exports go under a month folder and then a day folder.
        String folder = "treasures/treas202403/20240315/";
        List<String> real = read(folder + "realTime.csv");
        assertEquals(2, real.size());
        assertTrue(real.get(0).startsWith("time,node,cpu,memory,sessionnum"));
        // The row starts with the time, an empty node, cpu 0.25 and memory 100.
        assertTrue(real.get(1).startsWith(start + ",,0.25,100,"));
        // A header plus the single GC record.
        assertEquals(2, read(folder + "gcRecord.csv").size());
        assertTrue(read(folder + "execute.csv").get(1).contains(",a.cpt,A,"));
        // The SQL file holds only its header line.
        assertEquals(1, read(folder + "executeSql.csv").size());
    }

    @Test
    public void samplerKeepsCpuAndMemory() throws Exception {
        RealTimeUsageSampler.getInstance().sample();
        // After one sample, the CPU history's last entry is present and the memory history's last
        // entry shows used memory above zero.
        assertNotNull(RealTimeCPUInfo.getInstance().getRealTimeCPUInfo().get("cpuInfo").peekLast());
        assertTrue(RealTimeMemoryInfo.getInstance().getRealTimeMemoryInfo().get("memoryInfo").peekLast().getUsedMemory() > 0);
    }

    @Test
    public void fileServerJobRemindsOncePerInterval() throws Exception {
        // A synchronized list, since the appender may be called from the job's thread while the
        // test reads the list.
        final List<String> reminders = Collections.synchronizedList(new ArrayList<String>());
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (String.valueOf(event.getMessage()).startsWith("reminder")) {
                    reminders.add(String.valueOf(event.getMessage()));
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger("com.fr.decision").addAppender(appender);
        try {
            File server = new File(home, "ftp");
            assertTrue(server.mkdirs());
            // Opens an FTP file server over a local directory that exists at first.
            FineFileServer.getInstance().open("FTP", Collections.<String, Object>singletonMap("path", server.getPath()), "/");
            // While the directory exists for 3.5 s, no reminder may be logged.
            Thread.sleep(3500);
            assertEquals(0, reminders.size());
            assertTrue(server.delete());
            // After the directory is deleted, polls up to 50 times at 100 ms for the first
            // reminder.
            for (int i = 0; i < 50 && reminders.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, reminders.size());
            // A direct check while the directory is still missing adds no second reminder.
            new FileServerHealthMonitor().monitorSelf();
            assertEquals(1, reminders.size());
            // Recreating the directory and checking, then deleting it and checking again, brings a
            // second reminder, so a healthy check between failures allows a new one.
            assertTrue(server.mkdir());
            new FileServerHealthMonitor().monitorSelf();
            assertTrue(server.delete());
            new FileServerHealthMonitor().monitorSelf();
            assertEquals(2, reminders.size());
        } finally {
            // Closing the server and removing the appender keeps them out of later tests.
            FineFileServer.getInstance().closeLater();
            Logger.getLogger("com.fr.decision").removeAppender(appender);
        }
    }

    private static void submit(AbstractMessage message, long time) {
        // The time is set before submit so the record lands at the chosen instant rather than now.
        message.setTime(time);
        MetricRegistry.getMetric().submit(message);
    }

    private static List<Object[]> rows(Class<?> type, String... columns) throws Exception {
        List<DataColumn> list = new ArrayList<DataColumn>();
        for (String column : columns) {
            list.add(new DataColumn(column));
        }
        MetaDataList data = MetricRegistry.getMetric().findWithMetaData(type,
                QueryFactory.create().addRestriction(RestrictionFactory.gte("time", 0L)), list);
        return data.getRows();
    }

    private static List<String> read(String path) throws Exception {
        return Files.readAllLines(new File(home, path).toPath(), StandardCharsets.UTF_8);
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(home, path);
        // Creates any missing parent folders, such as plugins/demo, before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
