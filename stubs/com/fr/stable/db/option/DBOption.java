package com.fr.stable.db.option;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the platform's database connection settings, as kept in the work folder's
 * {@code config/db.properties}.
 */
public class DBOption {

    private String driverClass;

    private String url;

    private String username;

    private String password;

    private String dialectClass;

    private Map<String, Object> rawProperties = new HashMap<String, Object>();

    public static DBOption fromProperties(Properties properties) {
        DBOption option = new DBOption();
        option.driverClass = properties.getProperty("driverClass");
        option.url = properties.getProperty("url");
        option.username = properties.getProperty("username", "");
        option.password = properties.getProperty("password", "");
        option.dialectClass = properties.getProperty("dialectClass");
        return option;
    }

    public Properties toProperties() {
        Properties properties = new Properties();
        properties.setProperty("driverClass", driverClass);
        properties.setProperty("url", url);
        properties.setProperty("username", username == null ? "" : username);
        properties.setProperty("password", password == null ? "" : password);
        if (dialectClass != null) {
            properties.setProperty("dialectClass", dialectClass);
        }
        return properties;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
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

    /**
     * Sets a Hibernate property of the connection (hbm2ddl, show_sql, ...).
     */
    public void addRawProperty(String name, Object value) {
        rawProperties.put(name, value);
    }

    public Object getRawProperty(String name) {
        return rawProperties.get(name);
    }
}
