// Stand-in for the platform's data model over a metrics query result.
package com.fr.analysis.cloud.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.intelli.record.MetaDataList;

/**
 * Stand-in for a data model over the rows of a metrics query result.
 */
public class MetricLazyDataModel implements DataModel {

    private MetaDataList data;

    public MetricLazyDataModel(MetaDataList data) {
        this.data = data;
    }

    @Override
    public int getColumnCount() {
        return data == null ? 0 : data.getColumns().size();
    }

    @Override
    public String getColumnName(int column) throws TableDataException {
        if (column < 0 || column >= getColumnCount()) {
            throw new TableDataException("no column " + column);
        }
        return data.getColumns().get(column);
    }

    @Override
    public int getRowCount() {
        return data == null ? 0 : data.getRows().size();
    }

    @Override
    public Object getValueAt(int row, int column) throws TableDataException {
        if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount()) {
            throw new TableDataException("no cell " + row + ", " + column);
        }
        return data.getRows().get(row)[column];
    }

    @Override
    public void release() {
        data = null;
    }
}
