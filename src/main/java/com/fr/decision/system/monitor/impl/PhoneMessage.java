/*
 * Sends one SMS to a single phone number: send parses the stored content as a JSON object and
 * passes it, with a fixed template code, to the shared SMS manager.
 */
package com.fr.decision.system.monitor.impl;

import com.fr.base.sms.SMSManager;
import com.fr.decision.system.monitor.SendSupport;
import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;

/**
 *  通过短信发送的消息
 */
public class PhoneMessage implements SendSupport {

    private static final String PHONE_MESSAGE_TEMPLATE_CODE = "136";

    private String phoneNumber;
    private String content;

    public PhoneMessage(String phoneNumber, String content) {
        this.phoneNumber = phoneNumber;
        this.content = content;
    }

    @Override
    public void send() throws Exception {
        // The content must be JSON object text, because the result of createJSON with JSON.OBJECT
        // is cast to JSONObject.
        JSONObject jsonObject = (JSONObject) JSONFactory.createJSON(JSON.OBJECT, content);
        SMSManager.getInstance().sendSMS(PHONE_MESSAGE_TEMPLATE_CODE, phoneNumber, jsonObject, "");
    }

    @Override
    public String toString() {
        return "phoneNumber:" + phoneNumber;
    }
}
