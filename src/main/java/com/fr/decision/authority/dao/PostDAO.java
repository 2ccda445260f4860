/*
 * Binds the generic base DAO to post entities through the DAO session it is made with;
 * getEntityClass names the entity class.
 */
package com.fr.decision.authority.dao;

import com.fr.decision.authority.entity.PostEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * Storage of the posts.
 */
public class PostDAO extends BaseDAO<PostEntity> {

    public PostDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<PostEntity> getEntityClass() {
        return PostEntity.class;
    }
}
