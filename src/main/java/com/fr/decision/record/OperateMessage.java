package com.fr.decision.record;

import java.util.Date;

/**
 * A management operation record: the module (type), the kind of item, the item's text and the
 * operation, each a locale key or plain text, and the time it was made.
 */
public class OperateMessage {

    private String type;
    private String item;
    private String text;
    private String operate;
    private Date time = new Date();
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

    public Date getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "OperateMessage{" + type + ", " + item + ", " + text + ", " + operate + (detail.isEmpty() ? "" : ", " + detail) + "}";
    }
}
