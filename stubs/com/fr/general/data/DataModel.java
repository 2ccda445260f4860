// Stand-in for the platform's data model: a table of rows and columns read by index.
package com.fr.general.data;

/**
 * Stand-in for the platform's data model: rows and named columns, read by index.
 */
public interface DataModel {

    /**
     * A model with no rows and no columns.
     */
    DataModel EMPTY_DATAMODEL = new DataModel() {
        @Override
        public int getColumnCount() {
            return 0;
        }

        @Override
        public String getColumnName(int column) throws TableDataException {
            throw new TableDataException("no column " + column);
        }

        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public Object getValueAt(int row, int column) throws TableDataException {
            throw new TableDataException("no row " + row);
        }

        @Override
        public void release() {
        }
    };

    int getColumnCount() throws TableDataException;

    String getColumnName(int column) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int row, int column) throws TableDataException;

    void release() throws Exception;
}
