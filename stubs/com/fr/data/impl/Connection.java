// Stand-in for the platform's data connection type (com.fr.data.impl.Connection).
package com.fr.data.impl;

/**
 * Stand-in for the platform's data connection: something that connects to a database.
 */
public interface Connection {

    /**
     * Connects once and checks the connection; throws when that fails. A missing driver class
     * is thrown with the {@link ClassNotFoundException} as cause.
     */
    void testConnection() throws Exception;

    /**
     * A new JDBC connection; the caller closes it.
     */
    java.sql.Connection createConnection() throws Exception;
}
