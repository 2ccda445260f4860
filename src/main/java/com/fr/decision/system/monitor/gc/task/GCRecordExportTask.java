/*
 * Serves stored GC metric records to the analysis export under the name gcRecord. export(start,
 * end) selects GcInfoMessage records whose time lies in the half-open range [start, end) and
 * returns the columns that GcInfoMessage.COLUMNS lists, through the metric registry. Failures are
 * logged and give null.
 */
package com.fr.decision.system.monitor.gc.task;

import com.fr.analysis.cloud.AnalysisExportTask;
import com.fr.decision.system.monitor.gc.log.GcInfoMessage;
import com.fr.general.data.DataModel;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出GC运行记录
 */
public class GCRecordExportTask implements AnalysisExportTask {

    private static final long serialVersionUID = 2542775718840847391L;

    private static final String TIME = "time";
    /**
     * Row cap reported through getMaxLine.
     */
    private static final int MAX_LINE = 500000;

    /**
     * Name under which this task is identified, returned by getName.
     */
    public static final String NAME = "gcRecord";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getMaxLine() {
        return MAX_LINE;
    }

    @Override
    public DataModel export() {
        return null;
    }

    @Override
    public Object export(long startTime, long endTime) {
        try {
            QueryCondition condition = QueryFactory.create();
            // gte and lt make the range half-open, so a record at 100 falls in the window [100,
            // 200) and not in [0, 100).
            condition.addRestriction(
                    RestrictionFactory.and(new Restriction[]{
                            RestrictionFactory.gte(TIME, startTime),
                            RestrictionFactory.lt(TIME, endTime)
                    })
            );

            List<DataColumn> dataColumns = new ArrayList<>();
            // Columns follow the order of GcInfoMessage.COLUMNS.
            for (String column : GcInfoMessage.COLUMNS) {
                dataColumns.add(new DataColumn(column));
            }

            return MetricRegistry.getMetric().findWithMetaData(GcInfoMessage.class, condition, dataColumns);
        } catch (Exception e) {
            // Any query error is logged with its stack trace and answered with null.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
