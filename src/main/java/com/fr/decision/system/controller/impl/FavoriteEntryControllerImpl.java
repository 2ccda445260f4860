/*
 * Stores and reads favorite entries for the decision system. Each FavoriteEntryBean is turned into
 * an entity through createEntity and handed to the favorite entry DAO that the shared
 * SystemSessionController supplies. Results read back from that DAO are turned back into beans
 * with createBean.
 */
package com.fr.decision.system.controller.impl;

import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.system.bean.FavoriteEntryBean;
import com.fr.decision.system.controller.FavoriteEntryController;
import com.fr.decision.system.entity.FavoriteEntryEntity;
import com.fr.decision.system.session.SystemSessionController;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * com.fr.decision.system.bean.FavoriteEntryBean 的控制类
 */
public class FavoriteEntryControllerImpl implements FavoriteEntryController {

    /**
     * Provides the favorite entry DAO for every call; only the constructor assigns it.
     */
    private SystemSessionController sessionController = null;

    public FavoriteEntryControllerImpl(SystemSessionController sessionController) {
        this.sessionController = sessionController;
    }

    @Override
    public void add(final FavoriteEntryBean record) throws Exception {
        // add always inserts under a newly generated id, written into the caller's bean first so
        // that createEntity copies it into the entity.
        record.setId(UUIDUtil.generate());
        sessionController.getFavoriteEntryDAO().add(record.createEntity());
    }

    @Override
    public FavoriteEntryBean getById(final String id) throws Exception {
        FavoriteEntryEntity entryEntity = sessionController.getFavoriteEntryDAO().getById(id);
        // Null is passed on when the id matches nothing, so callers must check the result.
        return entryEntity != null ? entryEntity.createBean() : null;
    }

    @Override
    public void update(final FavoriteEntryBean record) throws Exception {
        // The bean's existing id selects the record to overwrite, since update assigns none.
        sessionController.getFavoriteEntryDAO().update(record.createEntity());
    }

    @Override
    public void remove(final String id) throws Exception {
        sessionController.getFavoriteEntryDAO().remove(id);
    }

    @Override
    public void remove(final QueryCondition queryCondition) throws Exception {
        sessionController.getFavoriteEntryDAO().remove(queryCondition);
    }

    @Override
    public List<FavoriteEntryBean> find(final QueryCondition queryCondition) throws Exception {
        List<FavoriteEntryEntity> entities = sessionController.getFavoriteEntryDAO().find(queryCondition);
        // Mapping calls createBean on every entity the DAO returns for the condition, producing
        // one bean per entity.
        return CollectionUtil.map(entities, new CollectionUtil.MapIteratee<FavoriteEntryEntity, FavoriteEntryBean>() {
            @Override
            public FavoriteEntryBean convert(FavoriteEntryEntity item) throws Exception {
                return item.createBean();
            }
        });
    }

    @Override
    public FavoriteEntryBean findOne(QueryCondition queryCondition) throws Exception {
        FavoriteEntryEntity entryEntity = sessionController.getFavoriteEntryDAO().findOne(queryCondition);
        // findOne returns null when no entry matches the condition.
        return entryEntity != null ? entryEntity.createBean() : null;
    }

    @Override
    public DataList<FavoriteEntryBean> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        return null;
    }
}
