package com.fr.decision.system.bean.message;

import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.system.entity.message.AbstractMessageEntity;
import com.fr.decision.system.entity.message.MessageEntity;
import com.fr.stable.db.data.BaseDataRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * A message to a user. It is stored as two rows with the same id: the base row (the fields of
 * this class, see setSelf2Entity) and the row of its own type (see createEntity).
 */
public abstract class Message extends BaseDataRecord implements Serializable {
    /**
     * Changing it breaks reading forms serialized before.
     */
    private static final long serialVersionUID = -6602409421562208537L;

    private String userId;
    private String username;
    private String message;
    private String url;
    private int type;
    private int urlType;
    private Date createTime;
    /**
     * Both flags start false for a new message.
     */
    private boolean readed;
    private boolean toasted;

    /**
     * Leaves the id and the creation time null; they stay so until set.
     */
    public Message() {
    }

    /**
     * A new message, with an id of its own.
     */
    public Message(String userId, String username, String message, String url, int type, int urlType) {
        // Each new message gets a fresh id here, which both of its stored rows must share.
        this.setId(UUIDUtil.generate());
        this.userId = userId;
        this.username = username;
        this.message = message;
        this.url = url;
        this.type = type;
        this.urlType = urlType;
        // The creation time is when the object was built, not when it was stored.
        this.createTime = new Date();
    }

    /**
     * The row of the message's own type, with the message's id.
     */
    public abstract AbstractMessageEntity createEntity();

    /**
     * The base row, holding the fields of this class.
     */
    public MessageEntity setSelf2Entity() {
        // Uses getId(), so this base row has the same id as the row from createEntity; a subclass
        // must keep its own row on that id too.
        return new MessageEntity(getId(), userId, username, message, url, type, urlType, createTime, readed, toasted);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isToasted() {
        return toasted;
    }

    public void setToasted(boolean toasted) {
        this.toasted = toasted;
    }
}
