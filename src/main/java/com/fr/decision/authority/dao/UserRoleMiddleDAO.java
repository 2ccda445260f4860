/*
 * Binds the generic base DAO to the user role membership entities through the DAO session it is
 * made with; getEntityClass names their class.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the memberships of users in roles.
 */
public class UserRoleMiddleDAO extends BaseDAO<UserRoleMiddleEntity> {

    public UserRoleMiddleDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<UserRoleMiddleEntity> getEntityClass() {
        return UserRoleMiddleEntity.class;
    }
}
