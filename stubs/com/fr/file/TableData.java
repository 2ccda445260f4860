// Stand-in for the platform's table data: a JDBC query on a named data connection.
package com.fr.file;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's table data: the rows of a JDBC query on a data connection of the
 * connection config, read at once over a connection from that connection's pool.
 */
public class TableData extends com.fr.base.TableData {

    private final String connectionName;
    private final String query;
    private int markField = -1;
    private int parentMarkField = -1;

    public TableData(String connectionName, String query) {
        this.connectionName = connectionName;
        this.query = query;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Makes this a tree data set: the rows' departments form a tree by the mark column and the
     * parent mark column (-1: a row's parent is the longest other mark that its mark starts with).
     */
    public TableData tree(int markField, int parentMarkField) {
        this.markField = markField;
        this.parentMarkField = parentMarkField;
        return this;
    }

    public int getMarkField() {
        return markField;
    }

    public int getParentMarkField() {
        return parentMarkField;
    }

    /**
     * Runs the query, giving up after the seconds given (none when not positive).
     */
    @Override
    public DataModel createDataModelWithTimeout(Calculator calculator, int timeoutSeconds) throws TableDataException {
        try {
            JDBCDatabaseConnection database = ConnectionConfig.getInstance().getConnection(connectionName);
            if (database == null) {
                throw new TableDataException("No data connection " + connectionName);
            }
            Connection connection = ConnectionPoolManager.getInstance().getConnection(connectionName, database);
            try {
                Statement statement = connection.createStatement();
                if (timeoutSeconds > 0) {
                    statement.setQueryTimeout(timeoutSeconds);
                }
                ResultSet resultSet = statement.executeQuery(query);
                ResultSetMetaData meta = resultSet.getMetaData();
                final List<String> names = new ArrayList<String>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    names.add(meta.getColumnLabel(i));
                }
                final List<Object[]> rows = new ArrayList<Object[]>();
                while (resultSet.next()) {
                    Object[] row = new Object[names.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = resultSet.getObject(i + 1);
                    }
                    rows.add(row);
                }
                if (markField > -1) {
                    return new TreeModel(names, rows, markField, parentMarkField);
                }
                return new DataModel() {
                    @Override
                    public int getRowCount() {
                        return rows.size();
                    }

                    @Override
                    public int getColumnCount() {
                        return names.size();
                    }

                    @Override
                    public String getColumnName(int column) {
                        return names.get(column);
                    }

                    @Override
                    public Object getValueAt(int row, int column) {
                        return rows.get(row)[column];
                    }

                    @Override
                    public void release() {
                        rows.clear();
                    }
                };
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    /**
     * The rows of a tree data set.
     */
    private static class TreeModel implements RecursionDataModel {

        private final List<String> names;
        private final List<Object[]> rows;
        private final int markField;
        private final int parentMarkField;

        TreeModel(List<String> names, List<Object[]> rows, int markField, int parentMarkField) {
            this.names = names;
            this.rows = rows;
            this.markField = markField;
            this.parentMarkField = parentMarkField;
        }

        @Override
        public int getMarkField() {
            return markField;
        }

        @Override
        public int getParentMarkField() {
            return parentMarkField;
        }

        /**
         * The longest mark of another row that the row's mark starts with; "" for a top row.
         */
        @Override
        public String getParentValue(int row) {
            String mark = String.valueOf(rows.get(row)[markField]);
            String parent = "";
            for (Object[] other : rows) {
                String candidate = other[markField] == null ? "" : String.valueOf(other[markField]);
                if (candidate.length() > parent.length() && candidate.length() < mark.length() && mark.startsWith(candidate)) {
                    parent = candidate;
                }
            }
            return parent;
        }

        @Override
        public int getColumnCount() {
            return names.size();
        }

        @Override
        public String getColumnName(int column) {
            return names.get(column);
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public Object getValueAt(int row, int column) {
            return rows.get(row)[column];
        }

        @Override
        public void release() {
            rows.clear();
        }
    }
}
