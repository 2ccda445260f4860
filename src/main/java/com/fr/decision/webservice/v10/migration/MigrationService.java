package com.fr.decision.webservice.v10.migration;

import com.fr.decision.migration.MigrationContext;
import com.fr.decision.webservice.bean.migration.DBConfigBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The migration jobs of the web service: moving the platform database to another database.
 */
public class MigrationService {

    /**
     * Created eagerly; it holds no state and every call goes to MigrationContext.
     */
    private static final MigrationService INSTANCE = new MigrationService();

    public static MigrationService getInstance() {
        return INSTANCE;
    }

    public String[] getDialectClassList() {
        return MigrationContext.getInstance().getDialectClassList();
    }

    /**
     * transferring, progress (0 to 100 while a transfer runs), the failure of the last transfer
     * (blank when none), and whether the platform already runs on a database other than the
     * embedded default.
     */
    public Map<String, Object> getStatus() {
        MigrationContext context = MigrationContext.getInstance();
        // The linked map keeps the keys in the order they are put, which is the order they reach
        // the response.
        Map<String, Object> status = new LinkedHashMap<String, Object>();
        status.put("transferring", context.isTransferring());
        status.put("progress", context.getProgress());
        Exception exception = context.getException();
        // With String.valueOf, an exception whose message is null shows as "null". The error is
        // blank only when no exception is held.
        status.put("error", exception == null ? "" : String.valueOf(exception.getMessage()));
        status.put("alreadyTransferred", context.isAlreadyTransferred());
        return status;
    }

    public DBConfigBean getFineDBConfig() {
        return MigrationContext.getInstance().getFineDBConfig();
    }

    public void updateFineDBConfig(DBConfigBean config) {
        MigrationContext.getInstance().updateFineDBConfig(config);
    }

    public void startTransfer(String operatorId) throws Exception {
        // Failures to start the transfer reach the caller, not the status map.
        MigrationContext.getInstance().startTransfer(operatorId);
    }

    public boolean checkDataExist() {
        return MigrationContext.getInstance().checkDataExist();
    }

    public void testDBConnection(DBConfigBean config) throws Exception {
        MigrationContext.getInstance().testDBConnection(config);
    }

    public void switchDBConfig() throws Exception {
        MigrationContext.getInstance().switchDBConfig();
    }
}
