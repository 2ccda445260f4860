package com.fr.decision.record;

import com.fr.log.message.AbstractMessage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A management operation record: the module (type), the kind of item, the item's text and the
 * operation, each a locale key or plain text, and the time it was made.
 */
@Entity
@Table(name = "fine_record_operation")
public class OperateMessage extends AbstractMessage {

    @Column(name = "type")
    private String type;

    @Column(name = "item")
    private String item;

    @Column(name = "text")
    private String text;

    @Column(name = "operate")
    private String operate;

    /**
     * Starts empty rather than null, so toString can call isEmpty. The five-argument build keeps
     * it non-null.
     */
    @Column(name = "detail")
    private String detail = "";

    public static OperateMessage build(String type, String item, String text, String operate) {
        OperateMessage message = new OperateMessage();
        message.type = type;
        message.item = item;
        message.text = text;
        message.operate = operate;
        return message;
    }

    /**
     * A record with a detail text added (such as what was changed), kept with the record.
     */
    public static OperateMessage build(String type, String item, String text, String operate, String detail) {
        OperateMessage message = build(type, item, text, operate);
        message.detail = detail == null ? "" : detail;
        return message;
    }

    public String getType() {
        return type;
    }

    public String getItem() {
        return item;
    }

    public String getText() {
        return text;
    }

    public String getOperate() {
        return operate;
    }

    @Override
    public String toString() {
        // The detail is appended only when it is not empty. For example, type a, item b, text c
        // and operate d give OperateMessage{a, b, c, d}.
        return "OperateMessage{" + type + ", " + item + ", " + text + ", " + operate + (detail.isEmpty() ? "" : ", " + detail) + "}";
    }
}
