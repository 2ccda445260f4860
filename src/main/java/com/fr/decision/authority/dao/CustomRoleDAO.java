/*
 * Binds the generic base DAO to custom role entities through the DAO session it is made with;
 * getEntityClass names the entity class it works on.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the custom roles.
 */
public class CustomRoleDAO extends BaseDAO<CustomRoleEntity> {

    public CustomRoleDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<CustomRoleEntity> getEntityClass() {
        return CustomRoleEntity.class;
    }
}
