// Stand-in for the platform's data connection pools: a HikariCP pool per connection name.
package com.fr.data.pool;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pools of the data connections, one per connection name, handed on to HikariCP: a pool is
 * started when a connection is first taken from it and stays until it is shut down.
 */
public class ConnectionPoolManager {

    private static final ConnectionPoolManager INSTANCE = new ConnectionPoolManager();

    private final Map<String, HikariDataSource> pools = new ConcurrentHashMap<String, HikariDataSource>();

    public static ConnectionPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * A connection from the pool of the name (started for the connection settings when there is
     * none); the caller closes it, which hands it back.
     */
    public java.sql.Connection getConnection(String name, JDBCDatabaseConnection connection) throws SQLException {
        HikariDataSource pool = pools.get(name);
        if (pool == null) {
            synchronized (pools) {
                pool = pools.get(name);
                if (pool == null) {
                    HikariConfig config = new HikariConfig();
                    config.setPoolName(name);
                    config.setDriverClassName(connection.getDriver());
                    config.setJdbcUrl(connection.getURL());
                    config.setUsername(connection.getUser());
                    config.setPassword(connection.getPassword());
                    config.setMaximumPoolSize(Math.max(1, connection.getDbcpAttr().getMaxActive()));
                    config.setMinimumIdle(0);
                    config.setConnectionTimeout(Math.max(250L, connection.getDbcpAttr().getMaxWait()));
                    pool = new HikariDataSource(config);
                    pools.put(name, pool);
                }
            }
        }
        return pool.getConnection();
    }

    /**
     * The pool's counts: active, idle, total, waiting and max; all 0 but max when no pool runs.
     */
    public Map<String, Integer> getPoolInfo(String name, int maxActive) {
        Map<String, Integer> info = new LinkedHashMap<String, Integer>();
        HikariDataSource pool = pools.get(name);
        HikariPoolMXBean bean = pool == null ? null : pool.getHikariPoolMXBean();
        info.put("active", bean == null ? 0 : bean.getActiveConnections());
        info.put("idle", bean == null ? 0 : bean.getIdleConnections());
        info.put("total", bean == null ? 0 : bean.getTotalConnections());
        info.put("waiting", bean == null ? 0 : bean.getThreadsAwaitingConnection());
        info.put("max", pool == null ? maxActive : pool.getMaximumPoolSize());
        return info;
    }

    public boolean isRunning(String name) {
        return pools.containsKey(name);
    }

    /**
     * Closes the pool of the name and its connections; false when none ran.
     */
    public boolean shutdown(String name) {
        HikariDataSource pool = pools.remove(name);
        if (pool == null) {
            return false;
        }
        pool.close();
        return true;
    }
}
