// Stand-in for the platform's data connection factory (com.fr.data.impl.ConnectionFactory).
package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;

/**
 * Stand-in for the platform's factory of data connections.
 */
public class ConnectionFactory {

    /**
     * A JDBC connection over the driver, URL, user and password, with the pool settings.
     */
    public static Connection createDatabase(String driver, String url, String user, String password,
                                            DBCPConnectionPoolAttr attr) {
        return new JDBCDatabaseConnection(driver, url, user, password, attr);
    }
}
