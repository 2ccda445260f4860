/*
 * Carries one data connection's settings between the page and the server as plain accessors with
 * no checks. A bean whose pool fields are never set still starts with a pool size of 50 and a wait
 * of 10000 ms.
 */
package com.fr.decision.webservice.bean.datasource;

import com.fr.decision.webservice.bean.BaseBean;

/**
 * A data connection as the connection management page shows and sends it: a JDBC driver, URL and account, with its pool size and wait
 * (milliseconds).
 */
public class ConnectionInfoBean extends BaseBean {

    /**
     * A fixed version id for Java serialization, so adding or changing fields does not by itself
     * change the id.
     */
    private static final long serialVersionUID = 1L;

    private String connectionName;
    /**
     * Stored beside connectionName as a separate value; nothing in this class compares the two or
     * copies one into the other.
     */
    private String newConnectionName;
    private String driver;
    private String url;
    private String user;
    /**
     * Stored and returned exactly as given, with no encoding applied in this class.
     */
    private String password;
    /**
     * A default of 50 stays whenever the sender omits the field, because the implicit constructor
     * keeps the initializer's value until a setter runs.
     */
    private int maxActive = 50;
    /**
     * 10000L milliseconds is 10 seconds.
     */
    private long maxWait = 10000L;

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getNewConnectionName() {
        return newConnectionName;
    }

    public void setNewConnectionName(String newConnectionName) {
        this.newConnectionName = newConnectionName;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }
}
