/*
 * A subclass only supplies getSources. This class turns the classes found there into a target
 * DBProvider and runs the copy phases against it. The run's state is kept in fields shared between
 * calls: the sources and target set by beforeTransfer, the row counts that feed progress, and the
 * committed flag that rollback checks. Only classes marked @Entity take part, and rows are matched
 * by exact class. switchDBConfig and checkDataExist call getSources themselves and use none of
 * that state.
 */
package com.fr.decision.migration.manager;

import com.fr.data.impl.ConnectionFactory;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.option.DBOption;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;

import javax.persistence.Entity;
import javax.persistence.Table;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Copies one part of the platform's data (the tables of a set of entity classes) to the target
 * database, through a Hibernate session factory of the target's own, built from the target
 * settings with the same entity classes. The phases run in this order: beforeTransfer (the target
 * tables are made and the rows counted), startTransfer (the target tables are emptied and filled
 * in one transaction), afterTransfer (the rows are counted again on both sides); rollback empties
 * what was copied, doFinally closes the target.
 */
public abstract class AbstractTransferManager {

    /**
     * Never changed here; createTarget works on a copy, so the schema-update property it adds
     * stays off this object.
     */
    private final DBOption targetOption;

    /**
     * Set by beforeTransfer when the part has entity classes. While it is null, startTransfer,
     * afterTransfer and rollback skip their work; doFinally closes it and sets it back to null.
     */
    private DBProvider target;

    /**
     * Replaced by getSources in beforeTransfer; its insertion order is the order in which tables
     * are copied and checked.
     */
    private Map<DBProvider, Set<Class<?>>> sources = new LinkedHashMap<DBProvider, Set<Class<?>>>();

    /**
     * The rows of the exact entity classes counted on the sources in beforeTransfer; copy divides
     * by it to get the progress.
     */
    private long total = 0;

    private long copied = 0;

    /**
     * Volatile, so getProgress called from another thread sees each value that copy writes.
     */
    private volatile int progress = 0;

    private boolean committed = false;

    public AbstractTransferManager(DBOption targetOption) {
        this.targetOption = targetOption;
    }

    /**
     * The databases this part is read from, each with the entity classes of its tables in this
     * part. Empty when the part has no tables.
     */
    protected abstract Map<DBProvider, Set<Class<?>>> getSources() throws Exception;

    public DBOption getTargetOption() {
        return targetOption;
    }

    /**
     * 0 to 100; 100 only when the copy is committed (or there is nothing to copy).
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Resets progress, copied and committed first, so a manager can run more than once. The
     * same-database check compares the source and target URL strings as they are.
     */
    public void beforeTransfer() throws Exception {
        progress = 0;
        copied = 0;
        committed = false;
        sources = getSources();
        for (DBProvider source : sources.keySet()) {
            if (ComparatorUtils.equals(source.getOption().getUrl(), targetOption.getUrl())) {
                throw new IllegalArgumentException("The target database is the platform database itself: " + targetOption.getUrl());
            }
        }
        List<Class<?>> classes = entityClasses();
        // A part without entity classes makes no target here.
        if (classes.isEmpty()) {
            return;
        }
        target = createTarget(classes);
        // Makes the tables on the target.
        target.getSessionFactory();
        // Counts with the same exact-class rule that copy uses. For example, 30 rows of one class
        // and 70 of another give a total of 100, so each copied row adds one percent.
        total = 0;
        for (Map.Entry<DBProvider, Set<Class<?>>> entry : sources.entrySet()) {
            for (Class<?> type : entry.getValue()) {
                total += count(entry.getKey(), type);
            }
        }
    }

    public void startTransfer() throws Exception {
        if (target == null) {
            progress = 100;
            return;
        }
        // A stateless session inserts without a first-level cache, so memory does not grow with
        // the row count.
        StatelessSession session = target.getSessionFactory().openStatelessSession();
        Transaction transaction = session.beginTransaction();
        try {
            for (Class<?> type : entityClasses()) {
                // The bulk delete empties each target table inside the same transaction as the
                // inserts. A rerun therefore does not duplicate rows, and a failure leaves the old
                // rows in place.
                session.createQuery("delete from " + type.getName()).executeUpdate();
            }
            for (Map.Entry<DBProvider, Set<Class<?>>> entry : sources.entrySet()) {
                for (Class<?> type : entry.getValue()) {
                    copy(entry.getKey(), type, session);
                }
            }
            transaction.commit();
            // Set only after commit returns, so a failed run leaves committed false and progress
            // below 100.
            committed = true;
            progress = 100;
        } catch (Exception e) {
            // Rolls back only a transaction that is still active, then rethrows the original
            // exception to the caller.
            if (transaction.isActive()) {
                transaction.rollback();
            }
            throw e;
        } finally {
            session.close();
        }
    }

    /**
     * Fails when a class has fewer rows on the target than on its source, such as 48 against 50;
     * equal or more rows pass.
     */
    public void afterTransfer() throws Exception {
        if (target == null) {
            return;
        }
        for (Map.Entry<DBProvider, Set<Class<?>>> entry : sources.entrySet()) {
            for (Class<?> type : entry.getValue()) {
                long from = count(entry.getKey(), type);
                long to = count(target, type);
                if (to < from) {
                    throw new IllegalStateException("Table of " + type.getSimpleName() + " has " + to
                            + " rows on the target, " + from + " on the platform database");
                }
            }
        }
    }

    /**
     * Checks that the target is reachable and holds this part's tables (made when missing), for
     * the platform to run on it after the restart.
     */
    public void switchDBConfig() throws Exception {
        // Reads the sources afresh and builds its own provider, so it works without
        // beforeTransfer. Building the session factory makes any missing tables.
        List<Class<?>> classes = entityClasses(getSources());
        if (classes.isEmpty()) {
            return;
        }
        DBProvider provider = createTarget(classes);
        try {
            StatelessSession session = provider.getSessionFactory().openStatelessSession();
            session.close();
        } finally {
            provider.close();
        }
    }

    /**
     * Empties the target tables this part filled; nothing is done when the copy was not
     * committed (its transaction was rolled back already).
     */
    public void rollback() {
        // With no target, or nothing committed, there is nothing of this run on the target to
        // remove.
        if (target == null || !committed) {
            return;
        }
        StatelessSession session = target.getSessionFactory().openStatelessSession();
        Transaction transaction = session.beginTransaction();
        try {
            for (Class<?> type : entityClasses()) {
                session.createQuery("delete from " + type.getName()).executeUpdate();
            }
            transaction.commit();
            committed = false;
        } catch (Exception e) {
            if (transaction.isActive()) {
                transaction.rollback();
            }
            // A failed rollback is logged, not thrown, so the caller's cleanup continues.
            FineLoggerFactory.getLogger().error("rollback of the transfer failed: " + e.getMessage(), e);
        } finally {
            session.close();
        }
    }

    public void doFinally() {
        if (target != null) {
            target.close();
            target = null;
        }
    }

    /**
     * Whether the target already has a table of this part holding rows. Looked up through plain
     * JDBC, so nothing is made on the target; false when it cannot be reached.
     */
    public boolean checkDataExist() {
        try {
            List<Class<?>> classes = entityClasses(getSources());
            if (classes.isEmpty()) {
                return false;
            }
            // A plain JDBC connection built from the target settings, without a DBProvider, so no
            // schema update runs.
            Connection connection = ConnectionFactory.createDatabase(targetOption.getDriverClass(), targetOption.getUrl(),
                    targetOption.getUsername(), targetOption.getPassword(), new DBCPConnectionPoolAttr()).createConnection();
            try {
                Map<String, String> tables = existingTables(connection.getMetaData());
                for (Class<?> type : classes) {
                    // Both names are lower-cased, so table names match whatever their case.
                    String table = tables.get(tableName(type).toLowerCase());
                    if (table != null && hasRows(connection, table)) {
                        return true;
                    }
                }
                return false;
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            // Any failure, an unreachable target included, is logged and reported as no data.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    private void copy(DBProvider source, Class<?> type, StatelessSession to) throws Exception {
        StatelessSession from = source.getSessionFactory().openStatelessSession();
        try {
            // Forward-only scrolling reads the rows one by one instead of loading the whole table.
            ScrollableResults rows = from.createQuery("from " + type.getName()).scroll(ScrollMode.FORWARD_ONLY);
            try {
                while (rows.next()) {
                    Object row = rows.get(0);
                    // A query names subclasses too; each class is copied by itself.
                    if (row.getClass() != type) {
                        continue;
                    }
                    to.insert(row);
                    copied++;
                    // Capped at 99, so only a commit reaches 100. For example, 37 rows copied out
                    // of 200 gives 18; a total of 0 with rows present gives 99.
                    progress = total == 0 ? 99 : (int) Math.min(99, copied * 100 / total);
                }
            } finally {
                rows.close();
            }
        } finally {
            from.close();
        }
    }

    /**
     * Walks every row instead of running a count query, so that rows of subclasses are left out,
     * as in copy.
     */
    private long count(DBProvider provider, Class<?> type) {
        StatelessSession session = provider.getSessionFactory().openStatelessSession();
        try {
            long n = 0;
            ScrollableResults rows = session.createQuery("from " + type.getName()).scroll(ScrollMode.FORWARD_ONLY);
            try {
                while (rows.next()) {
                    if (rows.get(0).getClass() == type) {
                        n++;
                    }
                }
            } finally {
                rows.close();
            }
            return n;
        } finally {
            session.close();
        }
    }

    private DBProvider createTarget(List<Class<?>> classes) {
        // With hbm2ddl.auto set to update, building the session factory makes missing tables and
        // columns. The caller owns the provider and must close it.
        DBOption option = targetOption.copy();
        option.addRawProperty("hibernate.hbm2ddl.auto", "update");
        DBProvider provider = new DBProvider(option);
        provider.addEntityClasses(classes.toArray(new Class<?>[0]));
        return provider;
    }

    private List<Class<?>> entityClasses() {
        return entityClasses(sources);
    }

    private static List<Class<?>> entityClasses(Map<DBProvider, Set<Class<?>>> sources) {
        // The set drops a class listed under several sources and keeps first-seen order; classes
        // without @Entity are left out.
        Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
        for (Set<Class<?>> types : sources.values()) {
            for (Class<?> type : types) {
                if (type.isAnnotationPresent(Entity.class)) {
                    classes.add(type);
                }
            }
        }
        return new ArrayList<Class<?>>(classes);
    }

    private static String tableName(Class<?> type) {
        // The @Table name wins, then the @Entity name, then the simple class name; ExecuteMessage,
        // for instance, gives fine_record_execute.
        Table table = type.getAnnotation(Table.class);
        if (table != null && StringUtils.isNotEmpty(table.name())) {
            return table.name();
        }
        Entity entity = type.getAnnotation(Entity.class);
        if (entity != null && StringUtils.isNotEmpty(entity.name())) {
            return entity.name();
        }
        return type.getSimpleName();
    }

    private static Map<String, String> existingTables(DatabaseMetaData meta) throws Exception {
        Map<String, String> tables = new LinkedHashMap<String, String>();
        // Lists the tables of every catalog and schema, keyed by lower-case name; when two schemas
        // hold the same name, the last one met is kept.
        ResultSet rs = meta.getTables(null, null, "%", new String[]{"TABLE"});
        try {
            while (rs.next()) {
                String schema = rs.getString("TABLE_SCHEM");
                // System tables of the database are not the platform's.
                if (schema != null && (schema.equalsIgnoreCase("INFORMATION_SCHEMA") || schema.equalsIgnoreCase("SYSTEM_LOBS")
                        || schema.equalsIgnoreCase("pg_catalog"))) {
                    continue;
                }
                String name = rs.getString("TABLE_NAME");
                String qualified = schema == null ? name : schema + "." + name;
                tables.put(name.toLowerCase(), quote(meta, qualified, schema, name));
            }
        } finally {
            rs.close();
        }
        return tables;
    }

    private static String quote(DatabaseMetaData meta, String qualified, String schema, String name) throws Exception {
        String q = meta.getIdentifierQuoteString();
        // JDBC returns a space when the driver has no identifier quoting, so a blank quote string
        // leaves the name unquoted.
        if (q == null || q.trim().isEmpty()) {
            return qualified;
        }
        q = q.trim();
        return schema == null ? q + name + q : q + schema + q + "." + q + name + q;
    }

    private static boolean hasRows(Connection connection, String table) throws Exception {
        Statement statement = connection.createStatement();
        try {
            statement.setMaxRows(1);
            ResultSet rs = statement.executeQuery("select 1 from " + table);
            try {
                return rs.next();
            } finally {
                rs.close();
            }
        } finally {
            statement.close();
        }
    }
}
