/*
 * Holds the mail server settings as a serializable bean with plain getters and setters: the
 * server, port, account, password and sender address, and flags for authentication, SSL and
 * validity.
 */
package com.fr.decision.webservice.bean.config;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * The e-mail server settings as the system management page shows and sends them; the test mail goes to the sender's address.
 */
public class EmailConfigBean extends BaseBean {

    /**
     * A fixed serial version keeps the serialization id from changing when members are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;

    private String smtpServer = "";
    /**
     * The port starts at 25, the strings start empty and the three flags start false, so a new
     * bean already holds a complete set of values.
     */
    private int port = 25;
    private String account = "";
    private String password = "";
    private String fromEmail = "";
    private boolean needAuth;
    private boolean ssl;
    private boolean valid;

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * The password is returned exactly as the setter stored it; no encoding or masking happens in
     * this class.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
