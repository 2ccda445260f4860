/*
 * Binds the generic base DAO to extra property entities through the DAO session it is made with;
 * getEntityClass names the entity class it works on.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the extra properties.
 */
public class ExtraPropertyDAO extends BaseDAO<ExtraPropertyEntity> {

    public ExtraPropertyDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<ExtraPropertyEntity> getEntityClass() {
        return ExtraPropertyEntity.class;
    }
}
