package com.fr.decision.migration.util;

import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Finds the Hibernate dialect of a database from what the database says it is.
 */
public class DialectGenerator {

    private DialectGenerator() {
    }

    /**
     * The dialect class, or null when the database cannot be reached or is not known.
     */
    public static String generate(String url, String driver, String username, String password) {
        try {
            Class.forName(driver);
            Connection connection = DriverManager.getConnection(url, username, password);
            try {
                String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
                if (product.contains("hsql")) {
                    return "org.hibernate.dialect.HSQLDialect";
                }
                if (product.contains("postgresql")) {
                    return "org.hibernate.dialect.PostgreSQL10Dialect";
                }
                if (product.contains("mariadb")) {
                    return "org.hibernate.dialect.MariaDB103Dialect";
                }
                if (product.contains("mysql")) {
                    return "org.hibernate.dialect.MySQL8Dialect";
                }
                return null;
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
