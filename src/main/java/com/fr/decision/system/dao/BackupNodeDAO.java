/*
 * Binds the generic base DAO to the backup node entity, so the base DAO's operations work on
 * backup node rows in the given session.
 */
package com.fr.decision.system.dao;

import com.fr.decision.system.entity.BackupNodeEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Stores and finds the backup nodes.
 */
public class BackupNodeDAO extends BaseDAO<BackupNodeEntity> {

    public BackupNodeDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<BackupNodeEntity> getEntityClass() {
        return BackupNodeEntity.class;
    }
}
