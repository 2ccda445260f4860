package com.fr.decision.system.entity.message;

import com.fr.decision.system.bean.message.Message;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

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

    @Column(name = "message", length = 65536)
    private String message;

    @Column(name = "url", length = 1000)
    private String url;

    @Column(name = "type")
    private int type;

    @Column(name = "urlType")
    private int urlType;

    public MessageEntity() {
    }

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
     * Copies this row's fields onto the message and returns it.
     */
    public Message setSelf2Bean(Message bean) {
        bean.setId(getId());
        bean.setUserId(userId);
        bean.setUsername(username);
        bean.setMessage(message);
        bean.setUrl(url);
        bean.setType(type);
        bean.setUrlType(urlType);
        return bean;
    }
}
