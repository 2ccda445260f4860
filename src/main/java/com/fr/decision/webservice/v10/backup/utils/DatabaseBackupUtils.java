/*
 * Backs up the platform database by opening its own JDBC connection from the platform's database
 * options. It reads every plain table with SELECT * into two insertion-ordered maps keyed by table
 * name, one of column names and one of rows as object arrays, and writes both maps with Java
 * serialization into one file. Restore reads the two maps back in the same order. Then, in one
 * transaction, it empties and refills each table that both the file and the database have,
 * skipping the backup nodes' table. Database tables the file does not name are not touched.
 */
package com.fr.decision.webservice.v10.backup.utils;

import com.fr.decision.system.SystemContext;
import com.fr.decision.system.entity.BackupNodeEntity;
import com.fr.decision.webservice.exception.backup.BackupIOException;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.transaction.TransactionProvider;

import javax.persistence.Table;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database part of a project backup: the tables of the platform database (the one the system
 * context runs on) are written, columns and rows, into one file of the backup, and put back from
 * it in one transaction. The backup nodes' own table is left as it is on restore, so backups made
 * later stay known.
 */
public class DatabaseBackupUtils {

    public static final String FILE = "database.backup";

    /**
     * No instances; every method is static.
     */
    private DatabaseBackupUtils() {
    }

    /**
     * Writes every table of the platform database to the file of the work folder.
     */
    public static void backup(String path) throws Exception {
        // LinkedHashMaps keep tables in the order the metadata listed them, and restore replays
        // them in that order; both maps get the same keys.
        Map<String, String[]> columns = new LinkedHashMap<String, String[]>();
        Map<String, List<Object[]>> rows = new LinkedHashMap<String, List<Object[]>>();
        try (Connection connection = connect()) {
            // A driver that cannot quote identifiers returns a single space, which trim turns into
            // an empty string, so names then go into the SQL unquoted.
            String quote = connection.getMetaData().getIdentifierQuoteString().trim();
            for (String table : tables(connection)) {
                try (Statement statement = connection.createStatement();
                     ResultSet result = statement.executeQuery("SELECT * FROM " + quote + table + quote)) {
                    ResultSetMetaData meta = result.getMetaData();
                    String[] names = new String[meta.getColumnCount()];
                    for (int i = 0; i < names.length; i++) {
                        // JDBC numbers columns from 1, so array slot i holds column i + 1; the
                        // same numbering is used for the row values here and for the insert
                        // parameters in restore.
                        names[i] = meta.getColumnName(i + 1);
                    }
                    List<Object[]> values = new ArrayList<Object[]>();
                    while (result.next()) {
                        Object[] row = new Object[names.length];
                        for (int i = 0; i < names.length; i++) {
                            // Each value goes through value() while the result set is still open,
                            // so large objects are read out before the cursor moves on.
                            row[i] = value(result.getObject(i + 1));
                        }
                        values.add(row);
                    }
                    // A table with no rows still gets its column names and an empty row list, so
                    // restore still empties it.
                    columns.put(table, names);
                    rows.put(table, values);
                }
            }
        }
        // The maps are serialized only after the connection is closed, so the whole database is
        // held in memory until then; the column map is written before the row map, the order
        // restore reads them in.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(columns);
            out.writeObject(rows);
        }
        // tryWrite reports failure as false instead of throwing, so it is turned into a
        // BackupIOException here.
        if (!ResourceIOUtils.tryWrite(path, new ByteArrayInputStream(bytes.toByteArray()))) {
            throw new BackupIOException("cannot write the database backup " + path);
        }
    }

    /**
     * Puts the tables back as the file holds them; nothing changes when a step fails.
     */
    @SuppressWarnings("unchecked")
    public static void restore(String path) throws Exception {
        Map<String, String[]> columns;
        Map<String, List<Object[]>> rows;
        // A null stream means the file is absent, which is reported as a backup that holds no
        // database.
        InputStream in = ResourceIOUtils.read(path);
        if (in == null) {
            throw new BackupIOException("the backup holds no database: " + path);
        }
        try (ObjectInputStream objects = new ObjectInputStream(in)) {
            columns = (Map<String, String[]>) objects.readObject();
            rows = (Map<String, List<Object[]>>) objects.readObject();
        }
        // The backup nodes' table name comes from its entity's @Table annotation; it is compared
        // ignoring case because the database may report the name in another case.
        String nodes = BackupNodeEntity.class.getAnnotation(Table.class).name();
        try (Connection connection = connect()) {
            String quote = connection.getMetaData().getIdentifierQuoteString().trim();
            // With autocommit off, the deletes and inserts of every table form one transaction,
            // committed only after all tables are done.
            connection.setAutoCommit(false);
            try {
                // A table the file names but the database no longer has is skipped instead of
                // failing the restore.
                List<String> present = tables(connection);
                for (Map.Entry<String, String[]> entry : columns.entrySet()) {
                    String table = entry.getKey();
                    if (table.equalsIgnoreCase(nodes) || !present.contains(table)) {
                        continue;
                    }
                    try (Statement statement = connection.createStatement()) {
                        // The table is emptied first so its rows end up equal to the backup
                        // instead of being merged with the current ones.
                        statement.executeUpdate("DELETE FROM " + quote + table + quote);
                    }
                    StringBuilder names = new StringBuilder();
                    StringBuilder marks = new StringBuilder();
                    for (String column : entry.getValue()) {
                        // Example: columns ID and NAME with the quote " give the column list "ID",
                        // "NAME" and the marks ?, ?.
                        names.append(names.length() == 0 ? "" : ", ").append(quote).append(column).append(quote);
                        marks.append(marks.length() == 0 ? "?" : ", ?");
                    }
                    try (PreparedStatement insert = connection.prepareStatement(
                            "INSERT INTO " + quote + table + quote + " (" + names + ") VALUES (" + marks + ")")) {
                        // backup put every table into both maps, so this list exists for each key
                        // of columns, and each row has one value per column name.
                        for (Object[] row : rows.get(table)) {
                            for (int i = 0; i < row.length; i++) {
                                insert.setObject(i + 1, row[i]);
                            }
                            insert.executeUpdate();
                        }
                    }
                }
                connection.commit();
            } catch (Exception e) {
                // Rolling back undoes every table already refilled, and the exception is then
                // rethrown to the caller.
                connection.rollback();
                throw e;
            }
        }
    }

    /**
     * Opens a separate connection with the driver, URL and credentials from the platform session's
     * options; the caller must close it. Class.forName loads the driver class before DriverManager
     * is asked for the connection.
     */
    private static Connection connect() throws Exception {
        DAOSession session = (DAOSession) SystemContext.getInstance().unWrap(TransactionProvider.class);
        DBOption option = session.getProvider().getOption();
        Class.forName(option.getDriverClass());
        return DriverManager.getConnection(option.getUrl(), option.getUsername(), option.getPassword());
    }

    /**
     * The plain tables of the connection's schema.
     */
    private static List<String> tables(Connection connection) throws Exception {
        List<String> tables = new ArrayList<String>();
        DatabaseMetaData meta = connection.getMetaData();
        // Limited to the connection's current catalog and schema and to the type TABLE, so views
        // are left out; the pattern % matches every name.
        try (ResultSet result = meta.getTables(connection.getCatalog(), connection.getSchema(), "%", new String[]{"TABLE"})) {
            while (result.next()) {
                tables.add(result.getString("TABLE_NAME"));
            }
        }
        return tables;
    }

    /**
     * The column value in a form that can be written: large texts and binaries read out.
     */
    private static Object value(Object value) throws Exception {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            // Clob and Blob positions start at 1 and the whole length is read; for example, a
            // 5-character Clob gives getSubString(1, 5).
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        // Other values that cannot be serialized are stored as their toString text, so
        // ObjectOutputStream does not fail on them, and restore inserts that text. Null passes
        // through unchanged.
        if (value != null && !(value instanceof Serializable)) {
            return value.toString();
        }
        return value;
    }
}
