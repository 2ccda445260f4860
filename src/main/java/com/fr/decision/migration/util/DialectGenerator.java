package com.fr.decision.migration.util;

import com.fr.data.impl.ConnectionFactory;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.log.FineLoggerFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.dialect.internal.StandardDialectResolver;
import org.hibernate.engine.jdbc.dialect.spi.DatabaseMetaDataDialectResolutionInfoAdapter;

import java.sql.Connection;

/**
 * Works out the Hibernate dialect of a database from what its JDBC driver reports.
 */
public class DialectGenerator {

    /**
     * The class name of the dialect, or null when the database cannot be reached or Hibernate
     * knows no dialect for it.
     */
    public static String generate(String url, String driver, String username, String password) {
        try {
            // Each call opens its own connection, which is closed in the finally block whether or
            // not the dialect is resolved.
            Connection connection = ConnectionFactory.createDatabase(driver, url, username, password,
                    new DBCPConnectionPoolAttr()).createConnection();
            try {
                Dialect dialect = new StandardDialectResolver().resolveDialect(
                        new DatabaseMetaDataDialectResolutionInfoAdapter(connection.getMetaData()));
                // The resolver gives null for a database Hibernate has no dialect for.
                return dialect == null ? null : dialect.getClass().getName();
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            // Failing to connect and failing to resolve both end here: the error is logged and the
            // caller gets null, never an exception.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
