/*
 * Controller for Message records that adds save, delete-by-id, update and search methods.
 * DataOperatorAction tags each one as DML for writes or QUERY for reads. The second findMessages
 * overload also names the entity class to search, bounded by AbstractMessageEntity, such as
 * SystemMessageEntity, which SystemMessage produces.
 */
package com.fr.decision.system.controller;

import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.entity.message.AbstractMessageEntity;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;

public interface MessageController extends BaseController<Message> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void saveMessage(Message message) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void deleteMessageById(String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void updateMessage(Message message) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Message> findMessages(QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Message> findMessages(QueryCondition queryCondition, Class<? extends AbstractMessageEntity> entityClass) throws Exception;
}
