// Stand-in for the platform's database option helpers.
package com.fr.stable.db.util;

/**
 * Stand-in for the platform's database option helpers: the Hibernate dialects of the databases
 * the platform database may live in.
 */
public class DBOptionUtil {

    public static String[] getHibernateDialectClasses() {
        return new String[]{
                "org.hibernate.dialect.HSQLDialect",
                "org.hibernate.dialect.PostgreSQL10Dialect",
                "org.hibernate.dialect.MariaDB103Dialect",
                "org.hibernate.dialect.MySQL8Dialect"
        };
    }
}
