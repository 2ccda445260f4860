// Stand-in for the platform's e-mail server config (SMTP server settings).
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.StringUtils;

/**
 * Stand-in for the platform's e-mail server config: the SMTP server mail is sent to, kept in the
 * work folder like every config.
 */
public class EmailServerConfig extends DefaultConfiguration {

    private Conf<String> smtpServer = Holders.simple("");

    private Conf<Integer> port = Holders.simple(25);

    private Conf<String> account = Holders.simple("");

    private Conf<String> password = Holders.simple("");

    private Conf<String> fromEmail = Holders.simple("");

    private Conf<Boolean> needAuth = Holders.simple(false);

    private Conf<Boolean> ssl = Holders.simple(false);

    private volatile static EmailServerConfig config = null;

    public static EmailServerConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(EmailServerConfig.class);
        }
        return config;
    }

    /**
     * Whether a server and a sender are set, so that mail can be sent.
     */
    public boolean isEmailConfigValid() {
        return StringUtils.isNotEmpty(getSmtpServer()) && getPort() > 0 && StringUtils.isNotEmpty(getFromEmail());
    }

    public String getSmtpServer() {
        return smtpServer.get();
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer.set(smtpServer);
    }

    public int getPort() {
        return port.get();
    }

    public void setPort(int port) {
        this.port.set(port);
    }

    public String getAccount() {
        return account.get();
    }

    public void setAccount(String account) {
        this.account.set(account);
    }

    public String getPassword() {
        return password.get();
    }

    public void setPassword(String password) {
        this.password.set(password);
    }

    public String getFromEmail() {
        return fromEmail.get();
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail.set(fromEmail);
    }

    public boolean isNeedAuth() {
        return needAuth.get();
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth.set(needAuth);
    }

    public boolean isSsl() {
        return ssl.get();
    }

    public void setSsl(boolean ssl) {
        this.ssl.set(ssl);
    }
}
