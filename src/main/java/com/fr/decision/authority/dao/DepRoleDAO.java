/*
 * Binds the generic base DAO to dep role entities through the DAO session it is made with;
 * getEntityClass names the entity class it works on.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the dep roles (department posts).
 */
public class DepRoleDAO extends BaseDAO<DepRoleEntity> {

    public DepRoleDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<DepRoleEntity> getEntityClass() {
        return DepRoleEntity.class;
    }
}
