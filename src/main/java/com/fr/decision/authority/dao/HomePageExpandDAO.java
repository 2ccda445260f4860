/*
 * Binds the generic base DAO to home page expand entities through the DAO session it is given;
 * getEntityClass names the class of the rows it handles.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the {@link HomePageExpandEntity} rows.
 */
public class HomePageExpandDAO extends BaseDAO<HomePageExpandEntity> {

    public HomePageExpandDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<HomePageExpandEntity> getEntityClass() {
        return HomePageExpandEntity.class;
    }
}
