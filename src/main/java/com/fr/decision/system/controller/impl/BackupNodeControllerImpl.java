/*
 * Stores and reads backup node records by turning each BackupNodeBean into an entity for the DAO
 * obtained from the SystemSessionController, and each returned entity back into a bean. The
 * session controller is the only state kept, so every call goes straight to that DAO.
 */
package com.fr.decision.system.controller.impl;

import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.decision.system.controller.BackupNodeController;
import com.fr.decision.system.entity.BackupNodeEntity;
import com.fr.decision.system.session.SystemSessionController;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * 备份节点控制器
 */
public class BackupNodeControllerImpl implements BackupNodeController {

    /**
     * Source of the DAO used by every method; assigned only in the constructor.
     */
    private SystemSessionController sessionController = null;

    public BackupNodeControllerImpl(SystemSessionController sessionController) {
        this.sessionController = sessionController;
    }

    @Override
    public void add(final BackupNodeBean record) throws Exception {
        // A fresh id is set before createEntity runs, so the stored entity carries it and the
        // caller's bean ends up with the same id; any id the caller had set is overwritten.
        record.setId(UUIDUtil.generate());
        sessionController.getBackupNodeDAO().add(record.createEntity());
    }

    @Override
    public BackupNodeBean getById(final String id) throws Exception {
        BackupNodeEntity entity = sessionController.getBackupNodeDAO().getById(id);
        // An id with no stored record yields null instead of an exception.
        return entity != null ? entity.createBean() : null;
    }

    @Override
    public void update(final BackupNodeBean record) throws Exception {
        // No id is generated here, so the bean must already hold the id of the record to
        // overwrite.
        sessionController.getBackupNodeDAO().update(record.createEntity());
    }

    @Override
    public void remove(final String id) throws Exception {
        sessionController.getBackupNodeDAO().remove(id);
    }

    @Override
    public void remove(final QueryCondition queryCondition) throws Exception {
        sessionController.getBackupNodeDAO().remove(queryCondition);
    }

    @Override
    public List<BackupNodeBean> find(final QueryCondition queryCondition) throws Exception {
        List<BackupNodeEntity> entities = sessionController.getBackupNodeDAO().find(queryCondition);
        // Each entity matched by the condition is turned into a bean through its own createBean,
        // giving one bean per entity found.
        return CollectionUtil.map(entities, new CollectionUtil.MapIteratee<BackupNodeEntity, BackupNodeBean>() {
            @Override
            public BackupNodeBean convert(BackupNodeEntity item) throws Exception {
                return item.createBean();
            }
        });
    }

    @Override
    public BackupNodeBean findOne(QueryCondition queryCondition) throws Exception {
        BackupNodeEntity entity = sessionController.getBackupNodeDAO().findOne(queryCondition);
        return entity != null ? entity.createBean() : null;
    }

    @Override
    public DataList<BackupNodeBean> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        return null;
    }
}
