// Stand-in for the platform's data connection; plain JDBC.
package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;

import java.sql.DriverManager;

/**
 * Stand-in for the platform's data connection: a JDBC database named by driver, URL and account.
 */
public class Connection {

    private final String driver;
    private final String url;
    private final String username;
    private final String password;
    private final DBCPConnectionPoolAttr poolAttr;

    Connection(String driver, String url, String username, String password, DBCPConnectionPoolAttr poolAttr) {
        this.driver = driver;
        this.url = url;
        this.username = username;
        this.password = password;
        this.poolAttr = poolAttr;
    }

    /**
     * Opens and closes a connection; throws what the driver throws.
     */
    public boolean testConnection() throws Exception {
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            throw new Exception("Driver " + driver + " not found", e);
        }
        DriverManager.setLoginTimeout(Math.max(1, poolAttr.getMaxWait() / 1000));
        java.sql.Connection connection = DriverManager.getConnection(url, username, password);
        try {
            return connection.isValid(Math.max(1, poolAttr.getMaxWait() / 1000));
        } finally {
            connection.close();
        }
    }
}
