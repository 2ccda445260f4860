// Stand-in for the platform's database connection settings, as kept in the work folder's {@code config/db.properties}.
package com.fr.stable.db.option;

import java.util.LinkedHashMap;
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

    /**
     * Further settings kept in the file under their own keys (Hibernate settings such as
     * {@code hibernate.hbm2ddl.auto}), handed to Hibernate where the key starts with
     * {@code hibernate.}.
     */
    private final Map<String, Object> rawProperties = new LinkedHashMap<String, Object>();

    private static final String[] KEYS = {"driverClass", "url", "username", "password", "dialectClass"};

    public static DBOption fromProperties(Properties properties) {
        DBOption option = new DBOption();
        option.driverClass = properties.getProperty("driverClass");
        option.url = properties.getProperty("url");
        option.username = properties.getProperty("username", "");
        option.password = properties.getProperty("password", "");
        option.dialectClass = properties.getProperty("dialectClass");
        for (String key : properties.stringPropertyNames()) {
            if (!java.util.Arrays.asList(KEYS).contains(key)) {
                option.rawProperties.put(key, properties.getProperty(key));
            }
        }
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
        for (Map.Entry<String, Object> entry : rawProperties.entrySet()) {
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return properties;
    }

    /**
     * A copy of these settings.
     */
    public DBOption copy() {
        return fromProperties(toProperties());
    }

    public void addRawProperty(String key, Object value) {
        rawProperties.put(key, value);
    }

    public Object getRawProperty(String key) {
        return rawProperties.get(key);
    }

    public Map<String, Object> getRawProperties() {
        return new LinkedHashMap<String, Object>(rawProperties);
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
}
