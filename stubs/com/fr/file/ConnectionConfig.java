// Stand-in for the platform's data connection config: JDBC connections kept by name in the work folder.
package com.fr.file;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data connections by name: each a JDBC driver, URL, account and pool settings, kept in the
 * work folder like every config.
 */
public class ConnectionConfig extends DefaultConfiguration {

    private Conf<HashMap> connections = Holders.obj(new HashMap(), HashMap.class);

    private volatile static ConnectionConfig config = null;

    public static ConnectionConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(ConnectionConfig.class);
        }
        return config;
    }

    /**
     * The connections by name, in name order.
     */
    @SuppressWarnings("unchecked")
    public Map<String, JDBCDatabaseConnection> getConnections() {
        Map<String, JDBCDatabaseConnection> result = new TreeMap<String, JDBCDatabaseConnection>();
        for (Object entry : connections.get().entrySet()) {
            Map.Entry<String, Map<String, Object>> e = (Map.Entry<String, Map<String, Object>>) entry;
            result.put(e.getKey(), toConnection(e.getValue()));
        }
        return result;
    }

    /**
     * The connection of the name; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public JDBCDatabaseConnection getConnection(String name) {
        Map<String, Object> map = (Map<String, Object>) connections.get().get(name);
        return map == null ? null : toConnection(map);
    }

    @SuppressWarnings("unchecked")
    public void addConnection(String name, JDBCDatabaseConnection connection) {
        HashMap<String, Object> copy = new HashMap<String, Object>(connections.get());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("driver", connection.getDriver());
        map.put("url", connection.getURL());
        map.put("user", connection.getUser());
        map.put("password", connection.getPassword());
        map.put("maxActive", connection.getDbcpAttr().getMaxActive());
        map.put("maxWait", connection.getDbcpAttr().getMaxWait());
        copy.put(name, map);
        connections.set(copy);
    }

    @SuppressWarnings("unchecked")
    public boolean removeConnection(String name) {
        HashMap<String, Object> copy = new HashMap<String, Object>(connections.get());
        boolean removed = copy.remove(name) != null;
        connections.set(copy);
        return removed;
    }

    private static JDBCDatabaseConnection toConnection(Map<String, Object> map) {
        DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
        attr.setMaxActive(((Number) map.get("maxActive")).intValue());
        attr.setMaxWait(((Number) map.get("maxWait")).longValue());
        return new JDBCDatabaseConnection((String) map.get("driver"), (String) map.get("url"), (String) map.get("user"),
                (String) map.get("password"), attr);
    }
}
