/*
 * Keeps each message as two stored entities built from the same Message, one by createEntity and
 * one by setSelf2Entity, with the concrete entity sharing the base entity's id. Writes send both
 * entities to the message DAO from the SystemSessionController. Reads load the base MessageEntity,
 * then entity2Bean searches every class registered in MessageEntityFactory for the concrete entity
 * and merges the base fields into the message it creates. Deletes first remove the concrete entity
 * under every registered class, then the base rows, and the session controller is the only shared
 * state.
 */
package com.fr.decision.system.controller.impl;

import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.controller.MessageController;
import com.fr.decision.system.entity.message.AbstractMessageEntity;
import com.fr.decision.system.entity.message.MessageEntity;
import com.fr.decision.system.message.MessageEntityFactory;
import com.fr.decision.system.session.SystemSessionController;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageControllerImpl implements MessageController {

    private SystemSessionController sessionController = null;

    public MessageControllerImpl(SystemSessionController sessionController) {
        this.sessionController = sessionController;
    }

    @Override
    public void saveMessage(Message message) throws Exception {
        // Both entities are stored; saveMessage writes the setSelf2Entity one first, while add
        // writes the createEntity one first.
        sessionController.getMessageDAO().add(message.setSelf2Entity());
        sessionController.getMessageDAO().add(message.createEntity());
    }

    @Override
    public void deleteMessageById(String id) throws Exception {
        // Goes through remove(String), so the concrete entities under every registered class are
        // cleared along with the base row.
        this.remove(id);
    }


    @Override
    public void updateMessage(Message message) throws Exception {
        // Both entities are updated so the two stored parts of one message stay in step.
        sessionController.getMessageDAO().update(message.createEntity());
        sessionController.getMessageDAO().update(message.setSelf2Entity());
    }

    @Override
    public List<Message> findMessages(QueryCondition queryCondition) throws Exception {
        List<Message> messages = new ArrayList<Message>();
        List<MessageEntity> entities = sessionController.getMessageDAO().find(queryCondition);
        // A message whose concrete entity is not found, or whose lookup throws, comes back null
        // from entity2Bean and is dropped, so the result can be shorter than the entity list.
        for (MessageEntity messageEntity : entities) {
            Message message = entity2Bean(messageEntity);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    @Override
    public List<Message> findMessages(QueryCondition queryCondition, Class<? extends AbstractMessageEntity> clazz) throws Exception {
        List<Message> messages = new ArrayList<Message>();
        // Queries one concrete class directly and builds each message from that entity alone, with
        // no base fields merged in as entity2Bean does.
        List<? extends AbstractMessageEntity> entities = sessionController.getMessageDAO().find(queryCondition, clazz);
        for (AbstractMessageEntity messageEntity : entities) {
            messages.add(messageEntity.createMessage());
        }
        return messages;
    }

    @Override
    public void add(final Message record) throws Exception {
        sessionController.getMessageDAO().add(record.createEntity());
        sessionController.getMessageDAO().add(record.setSelf2Entity());
    }

    @Override
    public Message getById(final String id) throws Exception {
        MessageEntity entity = sessionController.getMessageDAO().getById(id);
        return entity != null ? this.entity2Bean(entity) : null;
    }

    @Override
    public void update(final Message record) throws Exception {
        this.updateMessage(record);
    }

    @Override
    public void remove(final String id) throws Exception {
        // Turning the id into an equality condition sends single deletes through the same path as
        // condition-based removal.
        this.remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", id)));
    }

    @Override
    public void remove(final QueryCondition queryCondition) throws Exception {
        // Matching base entities are read first because their ids are needed to delete the
        // concrete entities, which are removed per class under the same id.
        List<MessageEntity> messageEntities = sessionController.getMessageDAO().find(queryCondition);
        Set<String> ids = new HashSet<String>();
        if (messageEntities != null && !messageEntities.isEmpty()) {
            Set<Class<? extends AbstractMessageEntity>> classes = MessageEntityFactory.getAllClass();
            for (MessageEntity entity : messageEntities) {
                ids.add(entity.getId());
                for (Class<? extends AbstractMessageEntity> clazz : classes) {
                    try {
                        // The concrete class of a message is not known here, so removal is tried
                        // for every registered class; a failure for one class is logged and the
                        // loop moves on.
                        sessionController.getMessageDAO().remove(entity.getId(), clazz);
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
        // Base rows are removed last, by the collected ids; when the condition matched nothing,
        // the id set passed here is empty.
        sessionController.getMessageDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.in("id", ids)));
    }

    @Override
    public List<Message> find(final QueryCondition queryCondition) throws Exception {
        return this.findMessages(queryCondition);
    }

    @Override
    public Message findOne(QueryCondition queryCondition) throws Exception {
        MessageEntity entity = sessionController.getMessageDAO().findOne(queryCondition);
        return entity != null ? this.entity2Bean(entity) : null;
    }

    @Override
    public DataList<Message> findWithTotalCount(final QueryCondition queryCondition) throws Exception {
        DataList<MessageEntity> entityDataList = sessionController.getMessageDAO().findWithTotalCount(queryCondition);
        // Each entity on the page is converted through entity2Bean, which returns null when no
        // concrete entity is found.
        List<Message> messages = CollectionUtil.map(entityDataList.getList(), new CollectionUtil.MapIteratee<MessageEntity, Message>() {
            @Override
            public Message convert(MessageEntity item) throws Exception {
                return entity2Bean(item);
            }
        });
        // Nulls are stripped, but totalCount still comes from the entity query, so a page can hold
        // fewer messages than its count suggests.
        messages.removeAll(Collections.singleton(null));
        return new DataList<Message>().list(messages).totalCount(entityDataList.getTotalCount());
    }

    /**
     * Finds the concrete message entity with the same id among all registered message entity classes
     * and merges the base entity's fields into the resulting message.
     */
    private Message entity2Bean(final MessageEntity messageEntity) {
        // The message is built from the first class in getAllClass's iteration order whose getById
        // finds this id; if no class finds it, null is returned.
        try {
            Set<Class<? extends AbstractMessageEntity>> classes = MessageEntityFactory.getAllClass();
            for (Class<? extends AbstractMessageEntity> clazz : classes) {
                AbstractMessageEntity entity = sessionController.getMessageDAO().getById(messageEntity.getId(), clazz);
                if (entity != null) {
                    return messageEntity.setSelf2Bean(entity.createMessage());
                }
            }
        } catch (Exception e) {
            // A DAO error ends the search and is only logged, so the caller gets null, the same as
            // when no concrete entity exists.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }
}
