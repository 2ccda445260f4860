/*
 * Wraps methods annotated with DataOperatorAction in a database session through the proxy hooks.
 * The before hook opens the session and, for DML actions, begins a transaction. The succeed hook
 * commits and the caught hook rolls back, both only for DML actions, and finished closes the
 * session and logs the elapsed time. Methods without the annotation pass through with no session
 * work.
 */
package com.fr.decision.base.db.transaction;

import com.fr.decision.base.util.ProxyUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.db.transaction.TransactionProvider;

import java.lang.reflect.Method;

public class DataOperatorMethodHooks implements ProxyUtil.MethodHooks {
    /**
     * Start time per thread, so concurrent calls on different threads each time their own call. It
     * is set in before and removed in finished.
     */
    private ThreadLocal<Long> startTime = new ThreadLocal<>();
    private TransactionProvider transactionProvider;

    public DataOperatorMethodHooks(TransactionProvider transactionProvider) {
        this.transactionProvider = transactionProvider;
    }

    @Override
    public void before(Object proxy, Method method, Object[] args) throws Exception {
        DataOperatorAction annotation = method.getAnnotation(DataOperatorAction.class);
        if (annotation == null) {
            return;
        }

        transactionProvider.openSession();
        FineLoggerFactory.getLogger().debug("Database session opened");
        if (annotation.actionType() == DataOperatorAction.ActionType.DML) {
            transactionProvider.beginTransaction();
            FineLoggerFactory.getLogger().debug("Database session transaction began");
        }
        // Timing starts after the session and any transaction are open. If opening failed, no time
        // is set and finished skips the log line.
        startTime.set(System.currentTimeMillis());
    }

    @Override
    public void succeed(Object proxy, Method method, Object[] args) throws Exception {
        DataOperatorAction annotation = method.getAnnotation(DataOperatorAction.class);
        if (annotation != null && annotation.actionType() == DataOperatorAction.ActionType.DML) {
            transactionProvider.commitTransaction();
            FineLoggerFactory.getLogger().debug("Database session transaction committed");
        }
    }

    @Override
    public void caught(Object proxy, Method method, Object[] args) throws Exception {
        DataOperatorAction annotation = method.getAnnotation(DataOperatorAction.class);
        if (annotation != null && annotation.actionType() == DataOperatorAction.ActionType.DML) {
            transactionProvider.rollbackTransaction();
            FineLoggerFactory.getLogger().debug("Database session transaction rollback");
        }
    }

    @Override
    public void finished(Object proxy, Method method, Object[] args) throws Exception {
        DataOperatorAction annotation = method.getAnnotation(DataOperatorAction.class);
        if (annotation == null) {
            return;
        }

        // Runs after succeed or caught for both kinds of action, since ProxyUtil calls finished in
        // its finally block, so the session is closed on success and failure alike.
        transactionProvider.closeSession();
        FineLoggerFactory.getLogger().debug("Database session closed");
        if (startTime.get() != null) {
            long used = System.currentTimeMillis() - startTime.get();
            startTime.remove();
            // The label only distinguishes DML from every other action type.
            String actionType = annotation.actionType() == DataOperatorAction.ActionType.DML ? "DML action" : "Query action";
            FineLoggerFactory.getLogger().debug("{} using {} ms", actionType, used);
        }
    }
}
