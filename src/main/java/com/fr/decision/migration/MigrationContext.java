/*
 * Coordinates moving configuration data, FineDB data and, when the plugin database is active,
 * plugin data to a target database held in MigrationDBConfiguration's cache, through one shared
 * singleton. The usual order is: updateFineDBConfig stores the target, testDBConnection or
 * checkDataExist probes it, and startTransfer resolves the dialect and builds a
 * TransferManagerCollection. startTransfer then runs the before, start and after steps on a new
 * thread, renames the old properties file to the .bak and saves the target. isTransferring,
 * operatorId and exception are shared between that thread and callers polling getProgress and
 * getException, and are read and written under the instance monitor.
 */
package com.fr.decision.migration;

import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.migration.configuration.MigrationDBConfiguration;
import com.fr.decision.migration.manager.AbstractTransferManager;
import com.fr.decision.migration.manager.config.ConfigDBTransferManager;
import com.fr.decision.migration.manager.finedb.FineDBTransferManager;
import com.fr.decision.migration.manager.plugin.PluginDBTransferManager;
import com.fr.decision.migration.util.DialectGenerator;
import com.fr.decision.webservice.bean.migration.DBConfigBean;
import com.fr.decision.webservice.exception.general.DriverNotFoundException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.finedb.FineDBProperties;
import com.fr.general.ComparatorUtils;
import com.fr.io.base.WebInfResourceFolders;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.ErrorMessage;
import com.fr.plugin.db.PluginDBManager;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.record.analyzer.Track;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.util.DBOptionUtil;

@EnableMetrics
public class MigrationContext {

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final MigrationContext SELF = new MigrationContext();
    private static final String PROPERTY_NAME = "db.properties";
    /**
     * Resolves to "db.properties.bak" in the config folder, where keepOldProperties moves the
     * previous file.
     */
    public static final String BAK_NAME = PROPERTY_NAME + ".bak";

    /**
     * Set on the caller's thread before the worker starts and cleared in the worker's finally
     * block; while true, a second startTransfer is rejected.
     */
    private volatile boolean isTransferring = false;
    private String operatorId = null;

    /**
     * Replaced by startTransfer and switchDBConfig. It starts as an empty collection, so
     * calculateProgress on it would loop zero times and return 0, with no division.
     */
    private TransferManagerCollection managers = new TransferManagerCollection();
    /**
     * Last failure of the background transfer, cleared at each start, so getException reports only
     * the latest run.
     */
    private Exception exception = null;

    private MigrationContext() {

    }

    public static MigrationContext getInstance() {
        return SELF;
    }

    @Track
    private static ErrorMessage generateErrorMessage(String message, Throwable throwable) {
        return ErrorMessage.build(message, throwable);
    }

    public String[] getDialectClassList() {
        return DBOptionUtil.getHibernateDialectClasses();
    }

    /**
     * Builds a pooled connection from the bean and tests it. A failure whose cause lackDriver
     * matches the configured driver becomes DriverNotFoundException; any other is recorded as an
     * error message and rethrown unchanged.
     */
    public synchronized void testDBConnection(DBConfigBean config) throws Exception {
        try {
            Connection connection = ConnectionFactory.createDatabase(config.getDriver(), config.getUrl(),
                    config.getUsername(), config.getPassword(), new DBCPConnectionPoolAttr());
            connection.testConnection();
        } catch (Exception e) {
            if (WebServiceUtils.lackDriver(e.getCause(), config.getDriver())) {
                throw new DriverNotFoundException();
            }
            generateErrorMessage(InterProviderFactory.getProvider().getLocText("Dec-Migration_Init_Error"), e);
            throw e;
        }
    }

    /**
     * Only the migration cache changes here; nothing is written to the properties file until a
     * transfer or switch saves.
     */
    public synchronized void updateFineDBConfig(DBConfigBean fineDBConfig) {
        MigrationDBConfiguration.getInstance().updateCache(fineDBConfig.toDBOption());
    }

    public synchronized DBConfigBean getFineDBConfig() {
        // The cache is cleared before the default option is read and turned back into a bean.
        MigrationDBConfiguration.getInstance().clearCache();

        return DBConfigBean.fromDBOption(MigrationDBConfiguration.getInstance().getDefaultOption());
    }

    public synchronized void startTransfer(String operatorId) throws Exception {
        // The method is synchronized, so this check and the set below happen atomically against
        // another caller.
        if (isTransferring) {
            final Exception exception = new IllegalAccessException("Data transferring is already in progress");
            generateErrorMessage(exception.getMessage(), exception);
            throw exception;
        }
        isTransferring = true;
        exception = null;
        setOperatorId(operatorId);
        final DBOption targetOption;
        try {
            // Setup runs on the caller's thread, so a missing dialect or a manager build error
            // reaches the caller directly.
            transferPrepare();
            checkDialect();

            // Read after checkDialect, which may have set a generated dialect class on the cached
            // option.
            targetOption = MigrationDBConfiguration.getInstance().getCachedOption();
            managers = createTransferManager(targetOption);
        } catch (Exception e) {
            // A failed setup starts no thread, so the flag is reset here or no transfer could
            // ever start again.
            isTransferring = false;
            setOperatorId("");
            throw e;
        }
        // A failure in any step skips the remaining steps, including the save, and goes to
        // rollback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    managers.beforeTransfer();
                    managers.startTransfer();
                    managers.afterTransfer();
                    // The saved option always gets hbm2ddl.auto set to update; show_sql and
                    // format_sql are set to false only if already present.
                    targetOption.addRawProperty("hibernate.hbm2ddl.auto", "update");
                    if (targetOption.getRawProperty("show_sql") != null) {
                        targetOption.addRawProperty("show_sql", false);
                    }
                    if (targetOption.getRawProperty("format_sql") != null) {
                        targetOption.addRawProperty("format_sql", false);
                    }
                    // The old file is renamed before the save, so the .bak holds the previous
                    // database settings.
                    keepOldProperties(targetOption);
                    FineDBProperties.getInstance().save(targetOption);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    generateErrorMessage(e.getMessage(), e);
                    // Every manager is rolled back. The failure is stored under the monitor, so
                    // getException sees it once the thread ends.
                    managers.rollback();
                    synchronized (MigrationContext.this) {
                        exception = e;
                    }
                } finally {
                    // Runs on success and failure alike, so the flag is always released and a
                    // later transfer can start.
                    managers.doFinally();
                    synchronized (MigrationContext.this) {
                        isTransferring = false;
                        setOperatorId("");
                    }
                }
            }
        }).start();
    }

    public synchronized boolean isTransferring() {
        return isTransferring;
    }

    /**
     * Returns 0 whenever no transfer is running, including just after one completes.
     */
    public synchronized int getProgress() {
        if (isTransferring) {
            return calculateProgress(managers.getManagers());
        }
        return 0;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /**
     * Treated as transferred once FineDBProperties no longer reports its default option.
     */
    public boolean isAlreadyTransferred() {
        return !FineDBProperties.getInstance().isUsingDefaultOption();
    }

    /**
     * Runs only the managers' switch step, synchronously and without touching isTransferring; on
     * failure every manager is rolled back and the error rethrown, and on success the option is
     * saved as after a transfer.
     */
    public synchronized void switchDBConfig() throws Exception {
        DBOption targetOption = MigrationDBConfiguration.getInstance().getCachedOption();
        managers = createTransferManager(targetOption);
        try {
            managers.switchDBConfig();
        } catch (Exception e) {
            managers.rollback();
            FineLoggerFactory.getLogger().error("switchDBConfig failed : {}", e);
            throw e;
        }
        keepOldProperties(targetOption);
        FineDBProperties.getInstance().save(targetOption);
    }

    /**
     * Keeps the properties file as the .bak, unless it names the target already (a finished
     * transfer saved it and kept the old one then), so the .bak always holds the database the
     * platform ran on before the move.
     */
    private void keepOldProperties(DBOption targetOption) throws Exception {
        if (!ComparatorUtils.equals(FineDBProperties.getInstance().get().getUrl(), targetOption.getUrl())) {
            ResourceIOUtils.renameTo(StableUtils.pathJoin("config", PROPERTY_NAME), StableUtils.pathJoin("config", BAK_NAME));
        }
    }

    /**
     * Before the server init status is "success", any caller counts as the operator; after that,
     * only a non-blank id equal to the one recorded by startTransfer.
     */
    public boolean isMigrationOperator(String operatorId) {
        return !ComparatorUtils.equals("success", SystemConfig.getInstance().getServerInitStatus())
                || (StringUtils.isNotBlank(operatorId)
                && ComparatorUtils.equals(operatorId, MigrationContext.getInstance().getOperatorId()));
    }

    /**
     * Returns true if any manager finds existing data; any failure, such as an undetectable
     * dialect, is logged and yields false.
     */
    public boolean checkDataExist() {
        try {
            checkDialect();
            return createTransferManager(MigrationDBConfiguration.getInstance().getCachedOption()).checkDataExist();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            generateErrorMessage(e.getMessage(), e);
            return false;
        }

    }

    /**
     * The plugin manager is added only while the plugin database is active. Array order (config,
     * FineDB, plugin) is the order every step runs in.
     */
    private TransferManagerCollection createTransferManager(DBOption targetOption) {
        return PluginDBManager.getInstance().isDBActive()
                ? new TransferManagerCollection(new ConfigDBTransferManager(targetOption),
                new FineDBTransferManager(targetOption), new PluginDBTransferManager(targetOption))
                : new TransferManagerCollection(new ConfigDBTransferManager(targetOption),
                new FineDBTransferManager(targetOption));
    }

    /**
     * Each finished manager adds 100/count; the first unfinished one adds its own progress/count
     * and stops. With three managers, the first done and the second at 50: 33 + 16 = 49. Integer
     * division means three finished managers give 99, not 100.
     */
    private int calculateProgress(AbstractTransferManager... transferManagers) {
        int count = transferManagers.length;
        int p = 0;
        for (AbstractTransferManager manager : transferManagers) {
            if (manager.getProgress() < 100) {
                p += (manager.getProgress() / count);
                break;
            } else {
                p += (100 / count);
            }
        }
        return p;
    }

    private void transferPrepare() {
        // Called only for its effect; the returned value is discarded.
        WebInfResourceFolders.get();
    }


    /**
     * 自动确定方言 如果找不到 抛出异常
     *
     * @throws Exception
     */
    private void checkDialect() throws Exception {
        DBOption option = MigrationDBConfiguration.getInstance().getCachedOption();
        String dialectClass = option.getDialectClass();
        // A dialect class already set is kept; detection from the URL, driver and credentials runs
        // only when it is empty.
        if (StringUtils.isEmpty(dialectClass)) {
            dialectClass = DialectGenerator.generate(
                    option.getUrl(),
                    option.getDriverClass(),
                    option.getUsername(),
                    option.getPassword());
            if (dialectClass == null) {
                final Exception exception = new Exception("Could not find suitable dialect for database " + option.getUrl());
                generateErrorMessage(exception.getMessage(), exception);
                throw exception;
            }
            // Stored on the option object read above, so later steps that use it need no second
            // detection.
            option.setDialectClass(dialectClass);
        }
    }

    public synchronized String getOperatorId() {
        return operatorId;
    }

    /**
     * Also called from the worker's synchronized block; Java monitors are reentrant, so this does
     * not deadlock.
     */
    private synchronized void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Fans each step out to every manager in array order; a manager that throws stops the loop,
     * and later managers skip that step.
     */
    private static class TransferManagerCollection {
        private AbstractTransferManager[] managers;

        public TransferManagerCollection(AbstractTransferManager... managers) {
            this.managers = managers;
        }

        public AbstractTransferManager[] getManagers() {
            return managers;
        }

        public void beforeTransfer() throws Exception {
            for (AbstractTransferManager m : managers) {
                m.beforeTransfer();
            }
        }

        public void startTransfer() throws Exception {
            for (AbstractTransferManager m : managers) {
                m.startTransfer();
            }
        }

        public void afterTransfer() throws Exception {
            for (AbstractTransferManager m : managers) {
                m.afterTransfer();
            }
        }

        public void switchDBConfig() throws Exception {
            for (AbstractTransferManager m : managers) {
                m.switchDBConfig();
            }
        }

        public void rollback() {
            for (AbstractTransferManager m : managers) {
                m.rollback();
            }
        }

        public void doFinally() {
            for (AbstractTransferManager m : managers) {
                m.doFinally();
            }
        }

        /**
         * Returns at the first manager reporting data; false only if none does, or if the array is
         * empty.
         */
        public boolean checkDataExist() {
            for (AbstractTransferManager m : managers) {
                if (m.checkDataExist()) {
                    return true;
                }
            }
            return false;
        }
    }
}
