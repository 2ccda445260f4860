// Stand-in for the platform's generic DAO: stores, finds and removes the entities of one class through the DAO session, with {@link QueryCondition}s turned into JPA criteria.
package com.fr.stable.db.dao;

import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import org.hibernate.Session;

import java.util.List;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

/**
 * Stand-in for the platform's generic DAO: stores, finds and removes the entities of one class
 * through the DAO session, with {@link QueryCondition}s turned into JPA criteria.
 */
public abstract class BaseDAO<T> {

    private final DAOSession session;

    public BaseDAO(DAOSession session) {
        this.session = session;
    }

    protected abstract Class<T> getEntityClass();

    public void add(final T entity) throws Exception {
        session.execute(new DAOSession.Work<Void>() {
            @Override
            public Void run(Session s) {
                s.save(entity);
                s.flush();
                return null;
            }
        }, true);
    }

    public void update(final T entity) throws Exception {
        session.execute(new DAOSession.Work<Void>() {
            @Override
            public Void run(Session s) {
                s.merge(entity);
                s.flush();
                return null;
            }
        }, true);
    }

    public void remove(final String id) throws Exception {
        session.execute(new DAOSession.Work<Void>() {
            @Override
            public Void run(Session s) {
                T entity = s.get(getEntityClass(), id);
                if (entity != null) {
                    s.delete(entity);
                    s.flush();
                }
                return null;
            }
        }, true);
    }

    public void remove(final QueryCondition condition) throws Exception {
        session.execute(new DAOSession.Work<Void>() {
            @Override
            public Void run(Session s) {
                s.flush();
                CriteriaBuilder cb = s.getCriteriaBuilder();
                CriteriaDelete<T> delete = cb.createCriteriaDelete(getEntityClass());
                Root<T> root = delete.from(getEntityClass());
                delete.where(new QueryTranslator(cb).where(delete, root, condition));
                s.createQuery(delete).executeUpdate();
                s.clear();
                return null;
            }
        }, true);
    }

    public T getById(final String id) throws Exception {
        return session.execute(new DAOSession.Work<T>() {
            @Override
            public T run(Session s) {
                return s.get(getEntityClass(), id);
            }
        }, false);
    }

    public List<T> find(final QueryCondition condition) throws Exception {
        return session.execute(new DAOSession.Work<List<T>>() {
            @Override
            public List<T> run(Session s) {
                return page(s.createQuery(select(s, condition)), condition).getResultList();
            }
        }, false);
    }

    public T findOne(final QueryCondition condition) throws Exception {
        return session.execute(new DAOSession.Work<T>() {
            @Override
            public T run(Session s) {
                List<T> list = s.createQuery(select(s, condition)).setMaxResults(1).getResultList();
                return list.isEmpty() ? null : list.get(0);
            }
        }, false);
    }

    public long count(final QueryCondition condition) throws Exception {
        return session.execute(new DAOSession.Work<Long>() {
            @Override
            public Long run(Session s) {
                return countIn(s, condition);
            }
        }, false);
    }

    public DataList<T> findWithTotalCount(final QueryCondition condition) throws Exception {
        return session.execute(new DAOSession.Work<DataList<T>>() {
            @Override
            public DataList<T> run(Session s) {
                List<T> list = page(s.createQuery(select(s, condition)), condition).getResultList();
                return new DataList<T>().list(list).totalCount(countIn(s, condition));
            }
        }, false);
    }

    /**
     * The values of one column of the matching entities.
     */
    public List<Object> findInProjection(final QueryCondition condition, final String column) throws Exception {
        return session.execute(new DAOSession.Work<List<Object>>() {
            @Override
            public List<Object> run(Session s) {
                CriteriaBuilder cb = s.getCriteriaBuilder();
                CriteriaQuery<Object> query = cb.createQuery(Object.class);
                Root<T> root = query.from(getEntityClass());
                QueryTranslator translator = new QueryTranslator(cb);
                query.select(root.get(column));
                QueryTranslator.select(query, root, translator.where(query, root, condition), translator.orders(root, condition));
                return page(s.createQuery(query), condition).getResultList();
            }
        }, false);
    }

    private CriteriaQuery<T> select(Session s, QueryCondition condition) {
        CriteriaBuilder cb = s.getCriteriaBuilder();
        CriteriaQuery<T> query = cb.createQuery(getEntityClass());
        Root<T> root = query.from(getEntityClass());
        QueryTranslator translator = new QueryTranslator(cb);
        return QueryTranslator.select(query.select(root), root, translator.where(query, root, condition), translator.orders(root, condition));
    }

    private long countIn(Session s, QueryCondition condition) {
        CriteriaBuilder cb = s.getCriteriaBuilder();
        CriteriaQuery<Long> query = cb.createQuery(Long.class);
        Root<T> root = query.from(getEntityClass());
        query.select(cb.count(root)).where(new QueryTranslator(cb).where(query, root, condition));
        return s.createQuery(query).getSingleResult();
    }

    private static <Q extends TypedQuery<?>> Q page(Q query, QueryCondition condition) {
        if (condition != null && condition.getSkip() > 0) {
            query.setFirstResult((int) condition.getSkip());
        }
        if (condition != null && condition.getCount() > 0) {
            query.setMaxResults((int) condition.getCount());
        }
        return query;
    }
}
