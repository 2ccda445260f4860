/*
 * Binds the generic base DAO to the favourite entry entity, so the base DAO's operations work on
 * favourite entry rows in the given session.
 */
package com.fr.decision.system.dao;

import com.fr.decision.system.entity.FavoriteEntryEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Stores and finds the favourite entries.
 */
public class FavoriteEntryDAO extends BaseDAO<FavoriteEntryEntity> {

    public FavoriteEntryDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<FavoriteEntryEntity> getEntityClass() {
        return FavoriteEntryEntity.class;
    }
}
