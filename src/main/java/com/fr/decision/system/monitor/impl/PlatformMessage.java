/*
 * Delivers a platform message to the in-site inbox by saving it through the message service, but
 * only for a user who is present and enabled.
 */
package com.fr.decision.system.monitor.impl;

import com.fr.decision.authority.data.User;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.monitor.SendSupport;
import com.fr.decision.webservice.v10.message.MessageService;

/**
 *  通过站内信发送的平台消息
 */
public class PlatformMessage implements SendSupport {

    private Message message;
    private User user;

    public PlatformMessage(User user, Message message) {
        this.user = user;
        this.message = message;
    }

    @Override
    public void send() throws Exception {
        // A null or disabled user makes send do nothing and raise no error, so the message is not
        // saved.
        if (user != null && user.isEnable()) {
            MessageService.getInstance().saveMessage(message);
        }
    }

    @Override
    public String toString() {
        // A null user, which send skips, is shown as null.
        return "Platform:" + (user != null ? user.getUserName() : null);
    }
}
