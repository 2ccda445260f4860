// Stand-in for the platform's table data type (a data set), named by the server data set plug-in interface.
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

/**
 * A data set: its rows are had as a data model, calculated with the parameters of a calculator.
 */
public interface TableData {

    DataModel createDataModel(Calculator calculator) throws TableDataException;
}
