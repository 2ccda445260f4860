/*
 * Maps the fields common to every message to the fine_message table and copies them onto a Message
 * bean. Fields that belong to one message type live in that type's own row, such as a
 * SystemMessageEntity. setSelf2Bean fills in what such a row's createMessage leaves unset.
 */
package com.fr.decision.system.entity.message;

import com.fr.decision.system.bean.message.Message;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import java.util.Date;

/**
 * Base row of a message, holding the fields every message type has.
 */
@Entity
@Table(name = "fine_message")
public class MessageEntity extends BaseEntity {

    @Column(name = "userId")
    private String userId;

    @Column(name = "username")
    private String username;

    /**
     * The message text column holds up to 65536 characters.
     */
    @Column(name = "message", length = 65536)
    private String message;

    @Column(name = "url", length = 1000)
    private String url;

    /**
     * type and urlType are stored as plain integers, and nothing here checks their range.
     */
    @Column(name = "type")
    private int type;

    @Column(name = "urlType")
    private int urlType;

    /**
     * Stored as a timestamp, so the time of day is kept along with the date.
     */
    @Column(name = "createTime")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createTime;

    @Column(name = "readed")
    private boolean readed;

    @Column(name = "toasted")
    private boolean toasted;

    public MessageEntity() {
    }

    /**
     * The seven-argument form leaves createTime null and both readed and toasted false.
     */
    public MessageEntity(String id, String userId, String username, String message, String url, int type, int urlType) {
        this.setId(id);
        this.userId = userId;
        this.username = username;
        this.message = message;
        this.url = url;
        this.type = type;
        this.urlType = urlType;
    }

    /**
     * A base row that also holds when the message was made and whether it was read and toasted.
     */
    public MessageEntity(String id, String userId, String username, String message, String url, int type, int urlType,
                         Date createTime, boolean readed, boolean toasted) {
        this(id, userId, username, message, url, type, urlType);
        this.createTime = createTime;
        this.readed = readed;
        this.toasted = toasted;
    }

    /**
     * Copies this row's fields onto the message and returns it.
     */
    public Message setSelf2Bean(Message bean) {
        // The bean's id is overwritten with this row's id. The bean is changed in place and then
        // returned, so the call can be chained.
        bean.setId(getId());
        bean.setUserId(userId);
        bean.setUsername(username);
        bean.setMessage(message);
        bean.setUrl(url);
        bean.setType(type);
        bean.setUrlType(urlType);
        bean.setCreateTime(createTime);
        bean.setReaded(readed);
        bean.setToasted(toasted);
        return bean;
    }
}
