// Stand-in for the platform's table data model.
package com.fr.general.data;

/**
 * Stand-in for the platform's table data model: rows and columns of values.
 */
public interface DataModel {

    int getRowCount() throws TableDataException;

    int getColumnCount() throws TableDataException;

    String getColumnName(int column) throws TableDataException;

    Object getValueAt(int row, int column) throws TableDataException;

    void release() throws Exception;
}
