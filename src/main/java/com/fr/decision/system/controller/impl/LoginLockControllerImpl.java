/*
 * Turns login lock beans into entities and back around the login lock DAO that the session
 * controller supplies. Writes build an entity from the bean with createEntity, and reads convert
 * each entity with createBean. Single lookups give null when the DAO finds no row. The DAO is
 * asked of the session controller on every call rather than kept.
 */
package com.fr.decision.system.controller.impl;

import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.system.bean.LoginLockBean;
import com.fr.decision.system.controller.LoginLockController;
import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.decision.system.session.SystemSessionController;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * Stores the login lock records through the login lock DAO.
 */
public class LoginLockControllerImpl implements LoginLockController {

    /**
     * Set once by the constructor and read on every call, so a null here would fail the first call
     * with a NullPointerException.
     */
    private SystemSessionController sessionController = null;

    public LoginLockControllerImpl(SystemSessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * The id is always generated here; the caller's bean holds it after the call.
     */
    @Override
    public void add(LoginLockBean record) throws Exception {
        // The id is set before createEntity so that the stored entity carries it; any id the bean
        // held before is overwritten.
        record.setId(UUIDUtil.generate());
        sessionController.getLoginLockDAO().add(record.createEntity());
    }

    @Override
    public LoginLockBean getById(String id) throws Exception {
        LoginLockEntity entity = sessionController.getLoginLockDAO().getById(id);
        return entity != null ? entity.createBean() : null;
    }

    @Override
    public void update(LoginLockBean record) throws Exception {
        sessionController.getLoginLockDAO().update(record.createEntity());
    }

    @Override
    public void remove(String id) throws Exception {
        sessionController.getLoginLockDAO().remove(id);
    }

    @Override
    public void remove(QueryCondition queryCondition) throws Exception {
        sessionController.getLoginLockDAO().remove(queryCondition);
    }

    @Override
    public List<LoginLockBean> find(QueryCondition queryCondition) throws Exception {
        // Each entity the DAO finds becomes a bean through EntityToBean.
        return CollectionUtil.map(sessionController.getLoginLockDAO().find(queryCondition), new EntityToBean());
    }

    @Override
    public LoginLockBean findOne(QueryCondition queryCondition) throws Exception {
        LoginLockEntity entity = sessionController.getLoginLockDAO().findOne(queryCondition);
        return entity != null ? entity.createBean() : null;
    }

    @Override
    public DataList<LoginLockBean> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        DataList<LoginLockEntity> entities = sessionController.getLoginLockDAO().findWithTotalCount(queryCondition);
        // Only the list is converted; the total count is taken as is from the DAO's result, not
        // counted again from the converted list.
        return new DataList<LoginLockBean>().list(CollectionUtil.map(entities.getList(), new EntityToBean()))
                .totalCount(entities.getTotalCount());
    }

    /**
     * Turns a stored row into its bean.
     */
    private static class EntityToBean implements CollectionUtil.MapIteratee<LoginLockEntity, LoginLockBean> {
        @Override
        public LoginLockBean convert(LoginLockEntity item) throws Exception {
            return item.createBean();
        }
    }
}
