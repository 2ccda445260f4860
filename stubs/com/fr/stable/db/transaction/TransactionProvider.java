// Stand-in for the platform's session and transaction control of the current thread.
package com.fr.stable.db.transaction;

/**
 * Stand-in for the platform's session and transaction control of the current thread.
 */
public interface TransactionProvider {

    void openSession() throws Exception;

    void closeSession() throws Exception;

    void beginTransaction() throws Exception;

    void commitTransaction() throws Exception;

    void rollbackTransaction() throws Exception;
}
