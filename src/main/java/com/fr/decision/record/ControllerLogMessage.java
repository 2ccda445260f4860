/*
 * Holds one row of fine_record_operate for each marked management call. build fills every field in
 * one step and the getters read them back; there are no setters.
 */
package com.fr.decision.record;

import com.fr.log.message.AbstractMessage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The stored record of a management call marked {@code DecisionControllerLog}: who made it from
 * where, its type, item and operation keys, the request (when its parameters are recorded) and
 * whether it succeeded.
 */
@Entity
@Table(name = "fine_record_operate")
public class ControllerLogMessage extends AbstractMessage {

    @Column(name = "username")
    private String username;

    @Column(name = "ip")
    private String ip;

    @Column(name = "type")
    private String type;

    @Column(name = "item")
    private String item;

    @Column(name = "operate")
    private String operate;

    /**
     * Limited to 4000 characters, which build enforces before the value is stored.
     */
    @Column(name = "detail", length = 4000)
    private String detail;

    @Column(name = "success")
    private boolean success;

    /**
     * Not public, so records are made through build, while JPA still has the no-argument
     * constructor it needs to load rows.
     */
    protected ControllerLogMessage() {
    }

    public static ControllerLogMessage build(String username, String ip, String type, String item, String operate,
                                             String detail, boolean success) {
        ControllerLogMessage message = new ControllerLogMessage();
        message.username = username;
        message.ip = ip;
        message.type = type;
        message.item = item;
        message.operate = operate;
        // A longer detail is cut to its first 4000 characters to fit the column; for example, 4500
        // characters keep indexes 0 to 3999. A null detail stays null.
        message.detail = detail != null && detail.length() > 4000 ? detail.substring(0, 4000) : detail;
        message.success = success;
        return message;
    }

    public String getUsername() {
        return username;
    }

    public String getType() {
        return type;
    }

    public String getItem() {
        return item;
    }

    public String getOperate() {
        return operate;
    }

    public boolean isSuccess() {
        return success;
    }
}
