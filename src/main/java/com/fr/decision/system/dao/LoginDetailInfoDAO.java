/*
 * Binds the generic base DAO to the login detail entity, so the base DAO's operations work on
 * login detail rows in the given session.
 */
package com.fr.decision.system.dao;

import com.fr.decision.system.entity.LoginDetailInfoEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Stores and finds the login details.
 */
public class LoginDetailInfoDAO extends BaseDAO<LoginDetailInfoEntity> {

    public LoginDetailInfoDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<LoginDetailInfoEntity> getEntityClass() {
        return LoginDetailInfoEntity.class;
    }
}
