/*
 * Converts between the page's view of a platform database and DBOption in both directions.
 * fromDBOption fills the bean for display, and toDBOption builds a fresh DBOption from whatever
 * the page sent. Fields are kept as sent and normalised only on the way out, so getters may return
 * untrimmed or null text. A round trip through both methods ends with an empty password unless
 * setPassword is called between them.
 */
package com.fr.decision.webservice.bean.migration;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.stable.StringUtils;
import com.fr.stable.db.option.DBOption;

/**
 * The settings of a platform database as the migration page shows and sends them.
 */
public class DBConfigBean extends BaseBean {

    private String driver;

    private String url;

    private String username;

    private String password;

    private String dialectClass;

    public DBConfigBean() {
    }

    public DBConfigBean(String driver, String url, String username, String password, String dialectClass) {
        this.driver = driver;
        this.url = url;
        this.username = username;
        this.password = password;
        this.dialectClass = dialectClass;
    }

    /**
     * The bean of a platform database's settings; the password is not handed out.
     */
    public static DBConfigBean fromDBOption(DBOption option) {
        // A null option yields a bean whose five fields are all null, rather than an exception.
        if (option == null) {
            return new DBConfigBean();
        }
        return new DBConfigBean(option.getDriverClass(), option.getUrl(), option.getUsername(), StringUtils.EMPTY,
                option.getDialectClass());
    }

    /**
     * The settings this bean names; a blank dialect is left to be worked out from the database.
     */
    public DBOption toDBOption() {
        // A new DBOption is built on each call, so changing the result never touches this bean.
        DBOption option = new DBOption();
        option.setDriverClass(StringUtils.trim(driver));
        option.setUrl(StringUtils.trim(url));
        // Null username and password become empty strings, while driver and url go through trim.
        option.setUsername(username == null ? StringUtils.EMPTY : username);
        option.setPassword(password == null ? StringUtils.EMPTY : password);
        // Blank covers null, empty and whitespace-only text, so "  " becomes null, while " A " is
        // stored as "A".
        option.setDialectClass(StringUtils.isBlank(dialectClass) ? null : dialectClass.trim());
        return option;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDialectClass() {
        return dialectClass;
    }

    public void setDialectClass(String dialectClass) {
        this.dialectClass = dialectClass;
    }
}
