/*
 * Ties the generic base DAO to BlockIpEntity so its inherited operations work on the stored
 * blocked-ip rows; the session is passed unchanged to the base.
 */
package com.fr.decision.security.dao;

import com.fr.decision.security.entity.BlockIpEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Stores and finds the blocked ip addresses.
 */
public class BlockIpDAO extends BaseDAO<BlockIpEntity> {

    public BlockIpDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<BlockIpEntity> getEntityClass() {
        return BlockIpEntity.class;
    }
}
