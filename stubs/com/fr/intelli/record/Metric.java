// Stand-in for the platform's metrics store: records submitted and queried by time and columns.
package com.fr.intelli.record;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;

import java.util.List;

/**
 * Stand-in for the platform's metrics store.
 */
public interface Metric {

    /**
     * Stores a record: an entity, or a {@link FocusPoint}. A failure is logged, never thrown.
     */
    void submit(Object record);

    /**
     * The given columns (column or field names) of the records of the class that meet the
     * condition, with the total count of such records.
     */
    MetaDataList findWithMetaData(Class<?> type, QueryCondition condition, List<DataColumn> columns) throws Exception;
}
