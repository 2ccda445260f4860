/*
 * Binds the generic base DAO to authority object entities through the DAO session it is given;
 * getEntityClass names the class of the rows it handles.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the {@link AuthorityObjectEntity} rows.
 */
public class AuthorityObjectDAO extends BaseDAO<AuthorityObjectEntity> {

    public AuthorityObjectDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<AuthorityObjectEntity> getEntityClass() {
        return AuthorityObjectEntity.class;
    }
}
