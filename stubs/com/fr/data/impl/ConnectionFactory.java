// Stand-in for the platform's data connection factory.
package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;

/**
 * Stand-in for the platform's data connection factory.
 */
public class ConnectionFactory {

    public static Connection createDatabase(String driver, String url, String username, String password, DBCPConnectionPoolAttr attr) {
        return new Connection(driver, url, username, password, attr == null ? new DBCPConnectionPoolAttr() : attr);
    }
}
