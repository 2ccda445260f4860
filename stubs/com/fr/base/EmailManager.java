// Stand-in for the platform's mail sender; hands on to JavaMail.
package com.fr.base;

import com.fr.config.EmailServerConfig;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Stand-in for the platform's mail sender: sends a plain text mail through JavaMail to the SMTP
 * server of the e-mail server config.
 */
public class EmailManager {

    private static final EmailManager INSTANCE = new EmailManager();

    public static EmailManager getInstance() {
        return INSTANCE;
    }

    public boolean isEmailConfigValid() {
        return EmailServerConfig.getInstance().isEmailConfigValid();
    }

    /**
     * Sends the mail to the addresses (comma separated).
     */
    public void send(String to, String subject, String content) throws Exception {
        final EmailServerConfig config = EmailServerConfig.getInstance();
        if (!config.isEmailConfigValid()) {
            throw new IllegalStateException("The e-mail server is not configured");
        }
        Properties properties = new Properties();
        properties.put("mail.smtp.host", config.getSmtpServer());
        properties.put("mail.smtp.port", String.valueOf(config.getPort()));
        properties.put("mail.smtp.auth", String.valueOf(config.isNeedAuth()));
        properties.put("mail.smtp.ssl.enable", String.valueOf(config.isSsl()));
        properties.put("mail.smtp.connectiontimeout", "10000");
        properties.put("mail.smtp.timeout", "10000");
        Session session = config.isNeedAuth() ? Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(config.getAccount(), config.getPassword());
            }
        }) : Session.getInstance(properties);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(config.getFromEmail()));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setText(content, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }

    /**
     * Sends the mail through the SMTP server given here rather than the configured one (a test of
     * settings before they are stored).
     */
    public void send(String smtpServer, int port, boolean needAuth, final String account, final String password, boolean ssl,
                     String from, String to, String subject, String content) throws Exception {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", smtpServer == null ? "" : smtpServer);
        properties.put("mail.smtp.port", String.valueOf(port));
        properties.put("mail.smtp.auth", String.valueOf(needAuth));
        properties.put("mail.smtp.ssl.enable", String.valueOf(ssl));
        properties.put("mail.smtp.connectiontimeout", "10000");
        properties.put("mail.smtp.timeout", "10000");
        Session session = needAuth ? Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(account, password);
            }
        }) : Session.getInstance(properties);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setText(content, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }
}
