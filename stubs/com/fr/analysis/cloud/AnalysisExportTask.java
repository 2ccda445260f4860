// Stand-in for the platform's analysis export task: gives the records of a time window.
package com.fr.analysis.cloud;

import com.fr.general.data.DataModel;

import java.io.Serializable;

/**
 * Stand-in for an analysis export task: {@link CloudAnalysisManager} writes the rows it gives for a
 * day to a file in the work folder, at most {@link #getMaxLine()} of them.
 */
public interface AnalysisExportTask extends Serializable {

    String getName();

    int getMaxLine();

    DataModel export();

    /**
     * The records from start (included) to end (left out), in milliseconds.
     */
    Object export(long start, long end);

    /**
     * The previous day's rows; none unless the task says otherwise.
     */
    default DataModel getDataModel() {
        return DataModel.EMPTY_DATAMODEL;
    }
}
