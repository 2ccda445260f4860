/*
 * Stores and reads login detail records through the login detail DAO supplied by the
 * SystemSessionController, converting beans to entities with createEntity and entities back to
 * beans with createBean. Besides plain lookups by id or condition, findLatestByUserId builds its
 * own query for one user and reuses find to run it, so it gets the same entity-to-bean conversion.
 */
package com.fr.decision.system.controller.impl;

import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.system.bean.LoginDetailInfo;
import com.fr.decision.system.controller.LoginDetailInfoController;
import com.fr.decision.system.entity.LoginDetailInfoEntity;
import com.fr.decision.system.session.SystemSessionController;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;

/**
 * LoginDetailInfo 的控制类
 */
public class LoginDetailInfoControllerImpl implements LoginDetailInfoController {

    /**
     * Gives every method its DAO; set once in the constructor.
     */
    private SystemSessionController sessionController = null;

    public LoginDetailInfoControllerImpl(SystemSessionController sessionController) {
        this.sessionController = sessionController;
    }

    @Override
    public void add(final LoginDetailInfo record) throws Exception {
        // Unlike add in the other controllers here, no id is generated, so the record is stored
        // with whatever id it already holds.
        sessionController.getLoginDetailInfoDAO().add(record.createEntity());
    }

    @Override
    public LoginDetailInfo getById(final String id) throws Exception {
        LoginDetailInfoEntity entity = sessionController.getLoginDetailInfoDAO().getById(id);
        return entity != null ? entity.createBean() : null;
    }

    @Override
    public void update(final LoginDetailInfo record) throws Exception {
        // The record's id picks the row that is overwritten.
        sessionController.getLoginDetailInfoDAO().update(record.createEntity());
    }

    @Override
    public void remove(final String id) throws Exception {
        sessionController.getLoginDetailInfoDAO().remove(id);
    }

    @Override
    public void remove(final QueryCondition queryCondition) throws Exception {
        sessionController.getLoginDetailInfoDAO().remove(queryCondition);
    }

    @Override
    public List<LoginDetailInfo> find(final QueryCondition queryCondition) throws Exception {
        List<LoginDetailInfoEntity> entities = sessionController.getLoginDetailInfoDAO().find(queryCondition);
        // Every matching entity becomes one LoginDetailInfo via createBean.
        return CollectionUtil.map(entities, new CollectionUtil.MapIteratee<LoginDetailInfoEntity, LoginDetailInfo>() {
            @Override
            public LoginDetailInfo convert(LoginDetailInfoEntity item) throws Exception {
                return item.createBean();
            }
        });
    }

    @Override
    public LoginDetailInfo findOne(QueryCondition queryCondition) throws Exception {
        LoginDetailInfoEntity loginDetailInfoEntity = sessionController
                .getLoginDetailInfoDAO().findOne(queryCondition);
        // With no matching record, null is returned before createBean could be called on a missing
        // entity.
        if (loginDetailInfoEntity == null) {
            return null;
        }
        return loginDetailInfoEntity.createBean();
    }

    @Override
    public DataList<LoginDetailInfo> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        return null;
    }

    @Override
    public LoginDetailInfo findLatestByUserId(String userId) throws Exception {
        // The query keeps only this user's rows, sorts them on time, skips the first and keeps
        // one, so the result is the second row in that order; with three rows for the user, the
        // row in position two is returned.
        List<LoginDetailInfo> loginDetailInfoList = this.find(QueryFactory.create().skip(1L).count(1L).addSort("time", true)
                .addRestriction(RestrictionFactory.eq("userId", userId)));
        // A user with no rows, or with only one row, leaves the list empty after the skip, and
        // null is returned.
        if (loginDetailInfoList == null || loginDetailInfoList.isEmpty()) {
            return null;
        }
        return loginDetailInfoList.get(0);
    }
}
