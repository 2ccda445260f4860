/*
 * Binds the generic base DAO to department entities through the DAO session it is made with;
 * getEntityClass names the entity class it works on.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the departments.
 */
public class DepartmentDAO extends BaseDAO<DepartmentEntity> {

    public DepartmentDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<DepartmentEntity> getEntityClass() {
        return DepartmentEntity.class;
    }
}
