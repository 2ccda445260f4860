/*
 * Binds the generic base DAO to user entities through the DAO session it is made with;
 * getEntityClass names the entity class.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.UserEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the users.
 */
public class UserDAO extends BaseDAO<UserEntity> {

    public UserDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<UserEntity> getEntityClass() {
        return UserEntity.class;
    }
}
