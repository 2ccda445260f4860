// Stand-in for the platform's cloud analysis manager: runs the collect tasks on their crons
// through the scheduler stand-in, and writes the export tasks' rows of a day to files in the work
// folder, packs a month's files into a zip there and merges packs for a download (nothing is
// uploaded: the cloud upload server cannot be had).
package com.fr.analysis.cloud;

import com.fr.general.data.DataModel;
import com.fr.intelli.record.MetaDataList;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.ScheduleJobManager;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.TriggerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the cloud analysis manager. A registered collect task runs on its cron (a Quartz
 * cron trigger); every day at 01:00 the export tasks write the previous day's rows as CSV to
 * {@code treasures/treas<yyyyMM>/<yyyyMMdd>/<task name>.csv} in the work folder. A month's pack is
 * the zip {@code treasures/treas<yyyyMM>.zip} of that month's folder.
 */
public class CloudAnalysisManager {

    private static final String GROUP = "cloudAnalysis";

    private static final String EXPORT_JOB = "export";

    private static final String EXPORT_CRON = "0 0 1 * * ?";

    private static final String TASK_KEY = "task";

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static final String TREASURES = "treasures";

    private static final String PACK_PREFIX = "treas";

    private static final String ZIP = ".zip";

    /**
     * Merged packs for downloads; those older than an hour are removed at the next merge.
     */
    private static final String MERGED = TREASURES + "/merged";

    private static final long ONE_HOUR = 60L * 60 * 1000;

    private static final Map<String, AnalysisCollectTask> COLLECT_TASKS = new ConcurrentHashMap<String, AnalysisCollectTask>();

    private static final Map<String, AnalysisExportTask> EXPORT_TASKS = new ConcurrentHashMap<String, AnalysisExportTask>();

    /**
     * Schedules the collect task on its cron, in place of a task of the same name.
     */
    public static void registerCollectTask(AnalysisCollectTask task) throws Exception {
        COLLECT_TASKS.put(task.getName(), task);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TASK_KEY, task.getName());
        schedule("collect." + task.getName(), task.getCron(), CollectJob.class, data);
    }

    /**
     * Adds the export task to the daily export, in place of a task of the same name.
     */
    public static void registerExportTask(AnalysisExportTask task) throws Exception {
        EXPORT_TASKS.put(task.getName(), task);
        schedule(EXPORT_JOB, EXPORT_CRON, ExportJob.class, new HashMap<String, Object>());
    }

    /**
     * Runs every collect task now, then builds this month's pack.
     */
    public static void manual() {
        for (AnalysisCollectTask task : new ArrayList<AnalysisCollectTask>(COLLECT_TASKS.values())) {
            runCollect(task);
        }
        Calendar now = Calendar.getInstance();
        exportSpecificMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /**
     * Exports every day of the month (month 1 to 12) up to today, then packs the month's folder
     * into {@code treasures/treas<yyyyMM>.zip}; gives that path in the work folder, or null when
     * the month has no files.
     */
    public static String exportSpecificMonth(int year, int month) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        long now = System.currentTimeMillis();
        for (int i = 0; i < days && day.getTimeInMillis() <= now; i++) {
            exportDay(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        String name = PACK_PREFIX + String.format("%04d%02d", year, month);
        File folder = new File(ResourceIOUtils.getRealPath(TREASURES + "/" + name));
        if (!folder.isDirectory()) {
            return null;
        }
        String path = TREASURES + "/" + name + ZIP;
        File target = new File(ResourceIOUtils.getRealPath(path));
        File temp = new File(target.getParentFile(), name + ".tmp");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));
            try {
                zipFolder(folder, name, out);
            } finally {
                out.close();
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return path;
        } catch (IOException e) {
            temp.delete();
            FineLoggerFactory.getLogger().error("pack " + name + " not written: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The cloud upload server cannot be had from this machine: the month's pack is not sent and
     * the answer is false.
     */
    public static boolean uploadSpecificMonth(int year, int month) {
        FineLoggerFactory.getLogger().error("pack " + PACK_PREFIX + String.format("%04d%02d", year, month)
                + " not uploaded: the cloud upload server cannot be reached from this machine");
        return false;
    }

    /**
     * Merges the packs in {@code treasures} whose file names the filter accepts into one zip
     * holding their entries; gives its path in the work folder, or an empty text when no pack is
     * accepted.
     */
    public static String mergeFile(AnalysisFileFilter filter) throws IOException {
        File[] files = new File(ResourceIOUtils.getRealPath(TREASURES)).listFiles();
        List<File> packs = new ArrayList<File>();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().endsWith(ZIP) && filter.accept(files[i].getName())) {
                packs.add(files[i]);
            }
        }
        if (packs.isEmpty()) {
            return "";
        }
        packs.sort(null);
        File merged = new File(ResourceIOUtils.getRealPath(MERGED));
        removeOld(merged);
        merged.mkdirs();
        String path = MERGED + "/" + UUID.randomUUID() + ZIP;
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(ResourceIOUtils.getRealPath(path)));
        try {
            Set<String> names = new HashSet<String>();
            for (File pack : packs) {
                ZipInputStream in = new ZipInputStream(new FileInputStream(pack));
                try {
                    for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                        if (names.add(entry.getName())) {
                            out.putNextEntry(new ZipEntry(entry.getName()));
                            copy(in, out);
                            out.closeEntry();
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
        return path;
    }

    private static void zipFolder(File folder, String name, ZipOutputStream out) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String entry = name + "/" + child.getName();
            if (child.isDirectory()) {
                zipFolder(child, entry, out);
            } else {
                out.putNextEntry(new ZipEntry(entry));
                InputStream in = new FileInputStream(child);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void removeOld(File folder) {
        File[] files = folder.listFiles();
        long limit = System.currentTimeMillis() - ONE_HOUR;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].lastModified() < limit) {
                files[i].delete();
            }
        }
    }

    /**
     * Writes each export task's rows of the local day that holds the given time; gives the paths
     * written, in the work folder.
     */
    public static List<String> exportDay(Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.dayStart(day).getTime());
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long end = calendar.getTimeInMillis();
        String folder = TREASURES + "/" + PACK_PREFIX + new SimpleDateFormat("yyyyMM").format(new Date(start)) + "/"
                + new SimpleDateFormat("yyyyMMdd").format(new Date(start));
        List<String> paths = new ArrayList<String>();
        for (AnalysisExportTask task : new ArrayList<AnalysisExportTask>(EXPORT_TASKS.values())) {
            try {
                String csv = toCsv(task.export(start, end), task.getMaxLine());
                if (csv != null) {
                    String path = folder + "/" + task.getName() + ".csv";
                    ResourceIOUtils.write(path, csv);
                    paths.add(path);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("export " + task.getName() + " failed: " + e.getMessage(), e);
            }
        }
        return paths;
    }

    private static void schedule(String name, String cron, Class<? extends Job> jobClass, Map<String, Object> data) throws Exception {
        ScheduleJobManager.getInstance().removeJob(name, GROUP);
        ScheduleJobManager.getInstance().addJob(name, GROUP, "cloud analysis " + name, jobClass,
                TriggerBuilder.newTrigger().withIdentity(name, GROUP).withSchedule(
                        CronScheduleBuilder.cronSchedule(cron).withMisfireHandlingInstructionDoNothing()).build(), data);
    }

    private static void runCollect(AnalysisCollectTask task) {
        try {
            task.collect();
        } catch (Throwable t) {
            FineLoggerFactory.getLogger().error("collect " + task.getName() + " failed: " + t.getMessage(), t);
        }
    }

    private static String toCsv(Object result, int maxLine) throws Exception {
        List<String> columns = new ArrayList<String>();
        List<Object[]> rows = new ArrayList<Object[]>();
        if (result instanceof MetaDataList) {
            columns.addAll(((MetaDataList) result).getColumns());
            rows = ((MetaDataList) result).getRows();
        } else if (result instanceof DataModel) {
            DataModel model = (DataModel) result;
            for (int c = 0; c < model.getColumnCount(); c++) {
                columns.add(model.getColumnName(c));
            }
            for (int r = 0; r < model.getRowCount(); r++) {
                Object[] row = new Object[columns.size()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = model.getValueAt(r, c);
                }
                rows.add(row);
            }
        } else {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        line(sb, columns.toArray());
        int count = 0;
        for (Object[] row : rows) {
            if (maxLine > 0 && count++ >= maxLine) {
                break;
            }
            line(sb, row);
        }
        return sb.toString();
    }

    private static void line(StringBuilder sb, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            String text = values[i] == null ? "" : values[i].toString();
            if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
                text = "\"" + text.replace("\"", "\"\"") + "\"";
            }
            sb.append(text);
        }
        sb.append('\n');
    }

    /**
     * Quartz job running one collect task, named in its job data.
     */
    public static class CollectJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            AnalysisCollectTask task = COLLECT_TASKS.get(context.getMergedJobDataMap().getString(TASK_KEY));
            if (task != null) {
                runCollect(task);
            }
        }
    }

    /**
     * Quartz job exporting the previous day.
     */
    public static class ExportJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            exportDay(new Date(System.currentTimeMillis() - ONE_DAY));
        }
    }
}
