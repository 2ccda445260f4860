package com.fr.decision.system.monitor.impl;

import com.fr.base.EmailManager;
import com.fr.decision.system.monitor.SendSupport;

/**
 * A warning sent by mail to one address through the mail server of the e-mail config.
 */
public class MailMessage implements SendSupport {

    private String receiver;
    private String subject;
    private String content;

    public MailMessage(String receiver, String subject, String content) {
        this.receiver = receiver;
        this.subject = subject;
        this.content = content;
    }

    @Override
    public void send() throws Exception {
        // A failure of the mail server is thrown to the caller, not caught here.
        EmailManager.getInstance().send(receiver, subject, content);
    }

    @Override
    public String toString() {
        // Names only the channel and address, never the subject or content.
        return "mail:" + receiver;
    }
}
