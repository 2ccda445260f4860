// Stand-in for the platform's database: a Hibernate session factory over the connection of a {@link DBOption}, for the entity classes the contexts register.
package com.fr.stable.db;

import com.fr.stable.db.option.DBOption;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the platform's database: a Hibernate session factory over the connection of a
 * {@link DBOption}, for the entity classes the contexts register. The schema is kept up to date by
 * Hibernate ({@code hbm2ddl.auto=update}).
 */
public class DBProvider {

    private final DBOption option;

    private final Set<Class<?>> entityClasses = new LinkedHashSet<Class<?>>();

    private SessionFactory sessionFactory;

    public DBProvider(DBOption option) {
        this.option = option;
    }

    public DBOption getOption() {
        return option;
    }

    /**
     * Registers entity classes; done by each context before its first query.
     */
    public synchronized void addEntityClasses(Class<?>... classes) {
        for (Class<?> type : classes) {
            if (entityClasses.add(type) && sessionFactory != null) {
                sessionFactory.close();
                sessionFactory = null;
            }
        }
    }

    /**
     * The entity classes registered so far, in the order of registration.
     */
    public synchronized Set<Class<?>> getEntityClasses() {
        return new LinkedHashSet<Class<?>>(entityClasses);
    }

    public synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration();
            configuration.setProperty("hibernate.connection.driver_class", option.getDriverClass());
            configuration.setProperty("hibernate.connection.url", option.getUrl());
            configuration.setProperty("hibernate.connection.username", option.getUsername() == null ? "" : option.getUsername());
            configuration.setProperty("hibernate.connection.password", option.getPassword() == null ? "" : option.getPassword());
            if (option.getDialectClass() != null) {
                configuration.setProperty("hibernate.dialect", option.getDialectClass());
            }
            configuration.setProperty("hibernate.hbm2ddl.auto", "update");
            configuration.setProperty("hibernate.connection.pool_size", "10");
            for (java.util.Map.Entry<String, Object> entry : option.getRawProperties().entrySet()) {
                if (entry.getKey().startsWith("hibernate.") && entry.getValue() != null) {
                    configuration.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            for (Class<?> type : entityClasses) {
                configuration.addAnnotatedClass(type);
            }
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    public synchronized void close() {
        if (sessionFactory != null) {
            sessionFactory.close();
            sessionFactory = null;
        }
    }
}
