// Stand-in for the platform's DAO session store: the Hibernate session and transaction of the current thread.
package com.fr.stable.db.session;

import com.fr.stable.db.DBProvider;
import com.fr.stable.db.transaction.TransactionProvider;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Stand-in for the platform's DAO session store: the Hibernate session and transaction of the
 * current thread. Nested opens and begins share the outer session and transaction, which is closed
 * and committed by the outermost call. A DAO call with no open session runs in a session and
 * transaction of its own.
 */
public class DAOSession implements TransactionProvider {

    private final DBProvider provider;

    private final ThreadLocal<Session> session = new ThreadLocal<Session>();

    private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>();

    public DAOSession(DBProvider provider) {
        this.provider = provider;
    }

    public DBProvider getProvider() {
        return provider;
    }

    /**
     * Work on the current session.
     */
    public interface Work<T> {
        T run(Session session) throws Exception;
    }

    @Override
    public void openSession() {
        if (session.get() == null) {
            session.set(provider.getSessionFactory().openSession());
            depth.set(new int[2]);
        }
        depth.get()[0]++;
    }

    @Override
    public void closeSession() {
        int[] counts = depth.get();
        if (counts == null || --counts[0] > 0) {
            return;
        }
        Session current = session.get();
        session.remove();
        depth.remove();
        if (current.getTransaction().isActive()) {
            current.getTransaction().rollback();
        }
        current.close();
    }

    @Override
    public void beginTransaction() {
        Transaction transaction = current().getTransaction();
        if (!transaction.isActive()) {
            transaction.begin();
            depth.get()[1] = 0;
        }
        depth.get()[1]++;
    }

    @Override
    public void commitTransaction() {
        Transaction transaction = current().getTransaction();
        if (--depth.get()[1] <= 0 && transaction.isActive()) {
            transaction.commit();
        }
    }

    @Override
    public void rollbackTransaction() {
        Session current = session.get();
        if (current == null) {
            return;
        }
        depth.get()[1]--;
        if (current.getTransaction().isActive()) {
            current.getTransaction().rollback();
        }
    }

    /**
     * Runs the work on the thread's session, or in a session and transaction of its own when none
     * is open; a change made in an open session without a transaction gets a transaction of its
     * own.
     */
    public <T> T execute(Work<T> work, boolean change) throws Exception {
        if (session.get() != null && (!change || session.get().getTransaction().isActive())) {
            return work.run(session.get());
        }
        openSession();
        try {
            beginTransaction();
            T result = work.run(session.get());
            commitTransaction();
            return result;
        } catch (Exception e) {
            rollbackTransaction();
            throw e;
        } finally {
            closeSession();
        }
    }

    private Session current() {
        Session current = session.get();
        if (current == null) {
            throw new IllegalStateException("no database session is open");
        }
        return current;
    }
}
