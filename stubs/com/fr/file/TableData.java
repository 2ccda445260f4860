// Stand-in for the platform's table data: a JDBC query.
package com.fr.file;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's table data: the rows of a JDBC query, read at once.
 */
public class TableData {

    private final String driver;
    private final String url;
    private final String username;
    private final String password;
    private final String query;

    public TableData(String driver, String url, String username, String password, String query) {
        this.driver = driver;
        this.url = url;
        this.username = username;
        this.password = password;
        this.query = query;
    }

    public String getDriver() {
        return driver;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Runs the query, giving up after the seconds given (none when not positive).
     */
    public DataModel createDataModelWithTimeout(Calculator calculator, int timeoutSeconds) throws TableDataException {
        try {
            Class.forName(driver);
            Connection connection = DriverManager.getConnection(url, username, password);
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
}
