// Stand-in for the platform's cloud analysis manager: runs the collect tasks on their crons
// through the scheduler stand-in, and writes the export tasks' rows of a day to files in the work
// folder (nothing is uploaded).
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud analysis manager. A registered collect task runs on its cron (a Quartz
 * cron trigger); every day at 01:00 the export tasks write the previous day's rows as CSV to
 * {@code treasures/treas<yyyyMM>/<yyyyMMdd>/<task name>.csv} in the work folder.
 */
public class CloudAnalysisManager {

    private static final String GROUP = "cloudAnalysis";

    private static final String EXPORT_JOB = "export";

    private static final String EXPORT_CRON = "0 0 1 * * ?";

    private static final String TASK_KEY = "task";

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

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
     * Runs every collect task now.
     */
    public static void manual() {
        for (AnalysisCollectTask task : new ArrayList<AnalysisCollectTask>(COLLECT_TASKS.values())) {
            runCollect(task);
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
        String folder = "treasures/treas" + new SimpleDateFormat("yyyyMM").format(new Date(start)) + "/"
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
