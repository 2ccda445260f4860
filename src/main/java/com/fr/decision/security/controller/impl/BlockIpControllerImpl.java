/*
 * Implements the blocked-ip operations by handing each call straight to the block ip DAO from the
 * session controller, adding nothing but a fresh id on add. The DAO is looked up again through the
 * session controller on every call rather than kept here.
 */
package com.fr.decision.security.controller.impl;

import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.security.controller.BlockIpController;
import com.fr.decision.security.entity.BlockIpEntity;
import com.fr.decision.system.session.SystemSessionController;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * Stores the blocked ip addresses through the block ip DAO.
 */
public class BlockIpControllerImpl implements BlockIpController {

    /**
     * Set only by the constructor; every method calls getBlockIpDAO on it, so a controller built
     * with null throws a NullPointerException on its first call.
     */
    private SystemSessionController sessionController = null;

    public BlockIpControllerImpl(SystemSessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * The id is always generated here, replacing any id the caller set.
     */
    @Override
    public void add(BlockIpEntity record) throws Exception {
        // The new id is set on the caller's own record object, so after add returns that object
        // carries the stored id; adding the same object twice stores two rows with different ids.
        record.setId(UUIDUtil.generate());
        sessionController.getBlockIpDAO().add(record);
    }

    @Override
    public BlockIpEntity getById(String id) throws Exception {
        // Results and exceptions come unchanged from the DAO, so what an unknown id yields is the
        // DAO's behaviour.
        return sessionController.getBlockIpDAO().getById(id);
    }

    @Override
    public void update(BlockIpEntity record) throws Exception {
        sessionController.getBlockIpDAO().update(record);
    }

    @Override
    public void remove(String id) throws Exception {
        sessionController.getBlockIpDAO().remove(id);
    }

    @Override
    public void remove(QueryCondition queryCondition) throws Exception {
        sessionController.getBlockIpDAO().remove(queryCondition);
    }

    @Override
    public List<BlockIpEntity> find(QueryCondition queryCondition) throws Exception {
        return sessionController.getBlockIpDAO().find(queryCondition);
    }

    @Override
    public BlockIpEntity findOne(QueryCondition queryCondition) throws Exception {
        return sessionController.getBlockIpDAO().findOne(queryCondition);
    }

    @Override
    public DataList<BlockIpEntity> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        return sessionController.getBlockIpDAO().findWithTotalCount(queryCondition);
    }
}
