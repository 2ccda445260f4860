/*
 * Works on the base message rows through its own entity class, and reaches the rows of each
 * message type through a DAO built on the same session for that type's entity class. Adding and
 * updating take the class from the entity's runtime class, while reading and removing take it from
 * the caller.
 */
package com.fr.decision.system.dao;

import com.fr.decision.system.entity.message.AbstractMessageEntity;
import com.fr.decision.system.entity.message.MessageEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;

/**
 * Stores and finds the base rows of the messages, and the rows of the message types by their
 * entity class.
 */
public class MessageDAO extends BaseDAO<MessageEntity> {

    /**
     * Kept for typeDAO, which builds each per-type DAO on this same session.
     */
    private final DAOSession session;

    public MessageDAO(DAOSession session) {
        super(session);
        this.session = session;
    }

    @Override
    protected Class<MessageEntity> getEntityClass() {
        return MessageEntity.class;
    }

    public void add(AbstractMessageEntity entity) throws Exception {
        // A SystemMessageEntity, for example, goes to its own table rather than the base message
        // table; this method does not write a base row.
        this.<AbstractMessageEntity>typeDAO(entity.getClass()).add(entity);
    }

    public void update(AbstractMessageEntity entity) throws Exception {
        this.<AbstractMessageEntity>typeDAO(entity.getClass()).update(entity);
    }

    public <E extends AbstractMessageEntity> E getById(String id, Class<E> entityClass) throws Exception {
        return this.<E>typeDAO(entityClass).getById(id);
    }

    public <E extends AbstractMessageEntity> List<E> find(QueryCondition condition, Class<E> entityClass) throws Exception {
        return this.<E>typeDAO(entityClass).find(condition);
    }

    public void remove(String id, Class<? extends AbstractMessageEntity> entityClass) throws Exception {
        this.<AbstractMessageEntity>typeDAO(entityClass).remove(id);
    }

    /**
     * A DAO of one message type's rows on the same session.
     */
    @SuppressWarnings("unchecked")
    private <E> BaseDAO<E> typeDAO(final Class<?> entityClass) {
        // A new DAO is made on each call, and nothing is cached between calls.
        return new BaseDAO<E>(session) {
            @Override
            protected Class<E> getEntityClass() {
                return (Class<E>) entityClass;
            }
        };
    }
}
