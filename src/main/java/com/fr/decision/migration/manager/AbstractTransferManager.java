package com.fr.decision.migration.manager;

import com.fr.stable.db.option.DBOption;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * Moves one part of the platform's data (configs, platform tables, plug-in tables) to the target
 * database. The moving of the data itself belongs to the migration work; this part checks the
 * target and refuses to move.
 */
public abstract class AbstractTransferManager {

    private final DBOption targetOption;

    private volatile int progress = 0;

    protected AbstractTransferManager(DBOption targetOption) {
        this.targetOption = targetOption;
    }

    public DBOption getTargetOption() {
        return targetOption;
    }

    /**
     * Checks that the target database can be reached.
     */
    public void beforeTransfer() throws Exception {
        connect().close();
    }

    /**
     * Moving the data is not part of this build; the move is refused.
     */
    public void startTransfer() throws Exception {
        throw new UnsupportedOperationException("Moving " + getName() + " to another database is not available");
    }

    public void afterTransfer() throws Exception {
        progress = 100;
    }

    /**
     * Checks the target before the platform switches to it.
     */
    public void switchDBConfig() throws Exception {
        connect().close();
    }

    public void rollback() {
        progress = 0;
    }

    public void doFinally() {
    }

    /**
     * Whether the target already holds tables of this part.
     */
    public boolean checkDataExist() {
        try {
            Connection connection = connect();
            try {
                ResultSet tables = connection.getMetaData().getTables(null, null, null, new String[]{"TABLE"});
                try {
                    while (tables.next()) {
                        if (ownsTable(tables.getString("TABLE_NAME").toLowerCase())) {
                            return true;
                        }
                    }
                    return false;
                } finally {
                    tables.close();
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The name of the part, for messages.
     */
    protected abstract String getName();

    /**
     * Whether a table (lower case name) belongs to this part.
     */
    protected abstract boolean ownsTable(String tableName);

    private Connection connect() throws Exception {
        Class.forName(targetOption.getDriverClass());
        return DriverManager.getConnection(targetOption.getUrl(), targetOption.getUsername(), targetOption.getPassword());
    }
}
