// Stand-in for the platform's JDBC data connection (com.fr.data.impl.JDBCDatabaseConnection): plain JDBC.
package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the platform's JDBC data connection: a driver class, URL, user and password,
 * connected through plain JDBC with the driver from the class path.
 */
public class JDBCDatabaseConnection implements Connection {

    private final String driver;

    private final String url;

    private final String user;

    private final String password;

    private final DBCPConnectionPoolAttr poolAttr;

    public JDBCDatabaseConnection(String driver, String url, String user, String password, DBCPConnectionPoolAttr poolAttr) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        this.poolAttr = poolAttr == null ? new DBCPConnectionPoolAttr() : poolAttr;
    }

    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public DBCPConnectionPoolAttr getDbcpAttr() {
        return poolAttr;
    }

    @Override
    public java.sql.Connection createConnection() throws Exception {
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            throw new SQLException("JDBC driver not found: " + driver, e);
        }
        Properties info = new Properties();
        info.setProperty("user", user == null ? "" : user);
        info.setProperty("password", password == null ? "" : password);
        DriverManager.setLoginTimeout(Math.max(1, (int) (poolAttr.getMaxWait() / 1000)));
        return DriverManager.getConnection(url, info);
    }

    @Override
    public void testConnection() throws Exception {
        java.sql.Connection connection = createConnection();
        try {
            int seconds = Math.max(1, (int) (poolAttr.getMaxWait() / 1000));
            if (!connection.isValid(seconds)) {
                throw new SQLException("Connection to " + url + " is not valid");
            }
        } finally {
            connection.close();
        }
    }
}
