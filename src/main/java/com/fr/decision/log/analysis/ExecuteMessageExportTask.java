/*
 * Exports execution-log records (ExecuteMessage) from the metric store as analysis data, fetching
 * the fixed COLUMNS list. export(start, end) filters on the "time" field over a half-open window
 * and returns the raw findWithMetaData result. getDataModel runs the same query over the previous
 * day's bounds from DateUtils and wraps the result in a MetricLazyDataModel. Errors are logged,
 * not thrown, and end as null or the empty data model.
 */
package com.fr.decision.log.analysis;

import com.fr.analysis.cloud.AnalysisExportTask;
import com.fr.analysis.cloud.DateUtils;
import com.fr.analysis.cloud.data.MetricLazyDataModel;
import com.fr.decision.log.ExecuteMessage;
import com.fr.general.data.DataModel;
import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

public class ExecuteMessageExportTask implements AnalysisExportTask {

    private static final long serialVersionUID = 8279949801690204213L;
    private static final String TIME = "time";
    /**
     * 最大计算上限
     */
    private static final int MAX_LINE = 500000;
    public static final String NAME = "execute";
    /**
     * Field names requested from the metric store, in this order; both queries build their
     * DataColumn list from this array, so a name added here appears in every export.
     */
    public static final String[] COLUMNS = new String[]{
            "id", "tname", "displayName", "time", "memory", "type",
            "consume", "sqlTime", "reportId", "userId", "complete", "source", "browser", "sessionID"
    };

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getMaxLine() {
        return MAX_LINE;
    }

    /**
     * Runs no query and returns null; data comes from the time-ranged overload or getDataModel.
     */
    @Override
    public DataModel export() {
        return null;
    }

    @Override
    public Object export(long start, long end) {
        try {
            QueryCondition condition = QueryFactory.create();
            // gte on start and lt on end make the window half-open, so adjacent windows such as
            // [0, 1000) and [1000, 2000) never both return a record stamped 1000.
            condition.addRestriction(RestrictionFactory.and(
                    RestrictionFactory.gte(TIME, start),
                    RestrictionFactory.lt(TIME, end)
            ));
            List<DataColumn> columns = new ArrayList<DataColumn>();
            for (String column : COLUMNS) {
                columns.add(new DataColumn(column));
            }
            return MetricRegistry.getMetric().findWithMetaData(ExecuteMessage.class, condition, columns);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Reached only when the query threw; the error is already logged, and null stands for no
        // data.
        return null;
    }

    @Override
    public DataModel getDataModel() {
        try {
            QueryCondition condition = QueryFactory.create();
            // Same filter shape as the ranged export; lt means a record whose time equals
            // getPrevDayLast exactly is left out.
            condition.addRestriction(RestrictionFactory.and(
                    RestrictionFactory.gte(TIME, DateUtils.getPrevDayFirst().getTime()),
                    RestrictionFactory.lt(TIME, DateUtils.getPrevDayLast().getTime())
            ));
            List<DataColumn> columns = new ArrayList<DataColumn>();
            for (String column : COLUMNS) {
                columns.add(new DataColumn(column));
            }
            return new MetricLazyDataModel(MetricRegistry.getMetric().findWithMetaData(ExecuteMessage.class, condition, columns));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // On failure the empty model is returned, not null, unlike the ranged export.
        return DataModel.EMPTY_DATAMODEL;
    }
}
