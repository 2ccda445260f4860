/*
 * Exports SQL execution records (TemplateSQLMessage) from the metric store for a half-open time
 * window, requesting the COLUMNS list. The query shape matches ExecuteMessageExportTask, but there
 * is no getDataModel, and getMaxLine reports 1000000, twice the execute-log cap.
 */
package com.fr.decision.log.analysis;

import com.fr.analysis.cloud.AnalysisExportTask;
import com.fr.general.data.DataModel;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.TemplateSQLMessage;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

public class ExecuteSqlMessageExportTask implements AnalysisExportTask {

    private static final long serialVersionUID = 5940065590887540789L;
    private static final String TIME = "time";
    /**
     * 最大计算上限
     */
    private static final int MAX_LINE = 1000000;
    public static final String NAME = "executeSql";
    /**
     * Field names requested, in this order; the export builds one DataColumn per entry.
     */
    public static final String[] COLUMNS = new String[]{
            "time", "executeid", "dsname", "sqltime", "rows",
            "columns", "connection", "connectionID"
    };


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
    public Object export(long start, long end) {
        try {
            QueryCondition condition = QueryFactory.create();
            // Records with start <= time < end match, so consecutive windows sharing a bound do
            // not overlap.
            condition.addRestriction(RestrictionFactory.and(
                    RestrictionFactory.gte(TIME, start),
                    RestrictionFactory.lt(TIME, end)
            ));
            List<DataColumn> columns = new ArrayList<DataColumn>();
            for (String column : COLUMNS) {
                columns.add(new DataColumn(column));
            }
            return MetricRegistry.getMetric().findWithMetaData(TemplateSQLMessage.class, condition, columns);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Only reached after a logged failure; callers get null instead of an exception.
        return null;
    }
}
