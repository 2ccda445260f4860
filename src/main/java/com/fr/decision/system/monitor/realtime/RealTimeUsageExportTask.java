/*
 * Export side of the real-time usage data, named to match the collect task. export(startTime,
 * endTime) queries stored RealTimeUsageMessage records by time and returns the rows with metadata
 * for each column in RealTimeUsageMessage.COLUMNS. The no-argument export returns null, and a
 * failed query is logged as an error and also yields null.
 */
package com.fr.decision.system.monitor.realtime;

import com.fr.analysis.cloud.AnalysisExportTask;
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
 * 实时使用数据导出任务
 *
 */
public class RealTimeUsageExportTask implements AnalysisExportTask {

    private static final long serialVersionUID = 779274274657159105L;
    private static final String TIME = "time";
    // 最大行数
    private static final int MAX_LINE = 100000;
    // 任务名字
    public static final String NAME = "realTime";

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
            // The range is half-open: start 1000 and end 2000 include a record at 1000 but not one
            // at 2000, so back-to-back windows never return the same row.
            condition.addRestriction(
                    RestrictionFactory.and(new Restriction[]{
                            RestrictionFactory.gte(TIME, startTime),
                            RestrictionFactory.lt(TIME, endTime)
                    })
            );
            List<DataColumn> dataColumns = new ArrayList<DataColumn>();
            // Columns are requested in the order of COLUMNS, with time first.
            for (String column : RealTimeUsageMessage.COLUMNS) {
                dataColumns.add(new DataColumn(column));
            }
            return MetricRegistry.getMetric().findWithMetaData(RealTimeUsageMessage.class, condition, dataColumns);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
