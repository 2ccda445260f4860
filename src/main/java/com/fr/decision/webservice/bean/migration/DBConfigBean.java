package com.fr.decision.webservice.bean.migration;

import com.fr.decision.webservice.bean.BaseBean;
import com.fr.stable.db.option.DBOption;

/**
 * A database the platform database may move to: driver, URL, account and Hibernate dialect.
 */
public class DBConfigBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String driver;
    private String url;
    private String username;
    private String password;
    private String dialectClass;

    public static DBConfigBean fromDBOption(DBOption option) {
        DBConfigBean bean = new DBConfigBean();
        if (option != null) {
            bean.driver = option.getDriverClass();
            bean.url = option.getUrl();
            bean.username = option.getUsername();
            bean.password = option.getPassword();
            bean.dialectClass = option.getDialectClass();
        }
        return bean;
    }

    public DBOption toDBOption() {
        DBOption option = new DBOption();
        option.setDriverClass(driver);
        option.setUrl(url);
        option.setUsername(username);
        option.setPassword(password);
        option.setDialectClass(dialectClass);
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
