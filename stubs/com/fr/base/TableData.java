// Stand-in for the platform's table data (a server data set): what can give a data model.
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

/**
 * Stand-in for the platform's table data: a source of rows, read into a data model with the
 * calculator's parameters and a time limit.
 */
public abstract class TableData {

    /**
     * Reads the rows, giving up after the seconds given (none when not positive).
     */
    public abstract DataModel createDataModelWithTimeout(Calculator calculator, int timeoutSeconds) throws TableDataException;
}
