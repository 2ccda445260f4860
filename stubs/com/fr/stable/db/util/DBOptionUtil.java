// Stand-in for the platform's DBOption helpers: the Hibernate dialects a platform database may use.
package com.fr.stable.db.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's database option helpers.
 */
public class DBOptionUtil {

    private static final String[] DIALECTS = {
            "org.hibernate.dialect.HSQLDialect",
            "org.hibernate.dialect.H2Dialect",
            "org.hibernate.dialect.MySQL5Dialect",
            "org.hibernate.dialect.MySQL57Dialect",
            "org.hibernate.dialect.MySQL8Dialect",
            "org.hibernate.dialect.MariaDBDialect",
            "org.hibernate.dialect.MariaDB103Dialect",
            "org.hibernate.dialect.PostgreSQL9Dialect",
            "org.hibernate.dialect.PostgreSQL10Dialect",
            "org.hibernate.dialect.Oracle10gDialect",
            "org.hibernate.dialect.Oracle12cDialect",
            "org.hibernate.dialect.SQLServer2008Dialect",
            "org.hibernate.dialect.SQLServer2012Dialect",
            "org.hibernate.dialect.DB2Dialect",
            "org.hibernate.dialect.DerbyTenSevenDialect",
    };

    /**
     * The class names of the Hibernate dialects offered for a platform database, those that the
     * Hibernate on the class path holds.
     */
    public static String[] getHibernateDialectClasses() {
        List<String> found = new ArrayList<String>();
        for (String name : DIALECTS) {
            try {
                Class.forName(name, false, DBOptionUtil.class.getClassLoader());
                found.add(name);
            } catch (ClassNotFoundException e) {
                // not in this Hibernate
            }
        }
        return found.toArray(new String[0]);
    }
}
