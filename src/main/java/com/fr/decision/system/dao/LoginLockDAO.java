/*
 * Binds the generic base DAO to the login lock entity, so its operations work on login lock rows
 * in the given session.
 */
package com.fr.decision.system.dao;

import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Stores and finds the login locks.
 */
public class LoginLockDAO extends BaseDAO<LoginLockEntity> {

    public LoginLockDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<LoginLockEntity> getEntityClass() {
        return LoginLockEntity.class;
    }
}
