package com.fr.decision.webservice.v10.datasource.connection;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.ConnectionAuthority;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.config.FSConfig;
import com.fr.decision.webservice.bean.datasource.ConnectionInfoBean;
import com.fr.decision.webservice.exception.general.DriverNotFoundException;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.file.ConnectionConfig;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 数据连接: the JDBC data connections, listed, added, changed, removed and tested for a user, with
 * their pools' state. Connections are managed by admins, who see all of them; other users are
 * given only those their connection authorities let them use. Passwords are never sent back.
 */
public class ConnectionService {

    /**
     * Lazily made on first call. The field is volatile so that double-checked locking hands other
     * threads a fully built instance.
     */
    private static volatile ConnectionService instance;

    public static ConnectionService getInstance() {
        if (instance == null) {
            synchronized (ConnectionService.class) {
                if (instance == null) {
                    instance = new ConnectionService();
                }
            }
        }
        return instance;
    }

    public List<ConnectionInfoBean> getConnections(String userId) {
        List<ConnectionInfoBean> beans = new ArrayList<ConnectionInfoBean>();
        // A non-admin gets an empty list rather than an error.
        if (!UserService.getInstance().isAdmin(userId)) {
            return beans;
        }
        for (Map.Entry<String, JDBCDatabaseConnection> entry : ConnectionConfig.getInstance().getConnections().entrySet()) {
            beans.add(toBean(entry.getKey(), entry.getValue()));
        }
        return beans;
    }

    /**
     * The connections the user may use for the privilege type; an admin holds every privilege
     * type on every connection. Another user holds those on which his connection authorities
     * (his own, else those of his custom roles and of his department posts down the department
     * tree) accept the privilege type, while data connection authority is on; else none.
     */
    public List<ConnectionInfoBean> getConnections(String userId, int privilegeType) throws Exception {
        if (UserService.getInstance().isAdmin(userId)) {
            return getConnections(userId);
        }
        List<ConnectionInfoBean> beans = new ArrayList<ConnectionInfoBean>();
        // A null type gives the user no connections.
        AuthorityType authorityType = AuthorityType.fromInteger(privilegeType);
        // While data connection authority is off, a non-admin sees no connection at all.
        if (authorityType == null || userId == null || !FSConfig.getInstance().getAuthorizeAttr().isDataConnectionAuthority()) {
            return beans;
        }
        for (Map.Entry<String, JDBCDatabaseConnection> entry : ConnectionConfig.getInstance().getConnections().entrySet()) {
            if (accepts(userId, entry.getKey(), authorityType)) {
                beans.add(toBean(entry.getKey(), entry.getValue()));
            }
        }
        return beans;
    }

    /**
     * Whether the user is among the holders of the connection's authorities with an ACCEPT of the
     * type (a user's own REJECT leaves him out).
     */
    private static boolean accepts(String userId, String connectionName, AuthorityType authorityType) throws Exception {
        // The query is restricted to this user's id, so holders is either just this user or empty.
        List<User> holders = AuthorityContext.getInstance().getUserController().findByAuthority(connectionName, ConnectionAuthority.class,
                QueryFactory.create().addRestriction(RestrictionFactory.eq("id", userId)));
        for (User holder : holders) {
            for (AuthorityDetail detail : holder.getAuthorityDetailList()) {
                // The first ACCEPT detail of the asked type is enough. Details of other types or
                // values are passed over.
                if (detail.getAuthorityType() == authorityType && detail.getAuthorityValue() == AuthorityValue.ACCEPT) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The counts of the connection's pool (active, idle, total, waiting, max).
     */
    public Map<String, Integer> getConnectionPoolInfo(String connectionName) {
        JDBCDatabaseConnection connection = connectionOf(connectionName);
        // An unknown name throws before the pool is asked. The configured max active is handed to
        // the pool info as the limit.
        return ConnectionPoolManager.getInstance().getPoolInfo(connectionName, connection.getDbcpAttr().getMaxActive());
    }

    public void addConnection(String userId, ConnectionInfoBean bean) {
        // The admin check comes before the name checks, so a non-admin learns nothing about which
        // names exist.
        checkAdmin(userId);
        checkName(bean.getConnectionName());
        ConnectionConfig config = ConnectionConfig.getInstance();
        // A new name must be free. There is no stored connection here, so the bean's password is
        // taken as given, even empty.
        if (config.getConnection(bean.getConnectionName()) != null) {
            throw new DuplicatedNameException();
        }
        config.addConnection(bean.getConnectionName(), toConnection(bean, null));
    }

    /**
     * Changes the connection of the bean's name, renamed when a new name is given; an empty
     * password keeps the stored one. Its running pool is shut down, to start again with the new
     * settings.
     */
    public void updateConnection(String userId, ConnectionInfoBean bean) {
        checkAdmin(userId);
        ConnectionConfig config = ConnectionConfig.getInstance();
        // The connection to change must exist. Its stored password is kept when the bean's
        // password is empty.
        JDBCDatabaseConnection old = connectionOf(bean.getConnectionName());
        // An empty new name means the connection keeps its name, e.g. "db1" with no new name stays
        // "db1".
        String name = StringUtils.isEmpty(bean.getNewConnectionName()) ? bean.getConnectionName() : bean.getNewConnectionName();
        // A taken name only matters on a rename. Keeping the same name just replaces the
        // connection under it.
        if (!StringUtils.equals(name, bean.getConnectionName()) && config.getConnection(name) != null) {
            throw new DuplicatedNameException();
        }
        // Removing before adding leaves no entry under the old name after a rename, and replaces
        // it in place when the name is kept.
        config.removeConnection(bean.getConnectionName());
        config.addConnection(name, toConnection(bean, old));
        // The pool runs under the old name even after a rename, so that name is the one shut down,
        // after the config has changed.
        ConnectionPoolManager.getInstance().shutdown(bean.getConnectionName());
    }

    public void deleteConnection(String userId, String connectionName) {
        checkAdmin(userId);
        // An unknown name throws before anything is removed.
        connectionOf(connectionName);
        ConnectionConfig.getInstance().removeConnection(connectionName);
        // The pool is closed only after the connection has left the config.
        ConnectionPoolManager.getInstance().shutdown(connectionName);
    }

    /**
     * Connects with the bean's settings (an empty password is the stored one of its name) and
     * gives the database's schemas; a missing driver or a failed connection is thrown.
     */
    public String[] testConnection(String userId, ConnectionInfoBean bean) throws Exception {
        checkAdmin(userId);
        // For a name not yet stored, old is null and an empty bean password stays empty. Nothing
        // is saved by a test.
        JDBCDatabaseConnection connection = toConnection(bean, ConnectionConfig.getInstance().getConnection(bean.getConnectionName()));
        java.sql.Connection jdbc;
        try {
            jdbc = connection.createConnection();
        } catch (SQLException e) {
            // Only a driver class that can't be loaded becomes DriverNotFoundException. Any other
            // SQLException is rethrown unchanged.
            if (e.getCause() instanceof ClassNotFoundException || e.getCause() instanceof NoClassDefFoundError) {
                throw new DriverNotFoundException();
            }
            throw e;
        }
        try {
            List<String> schemas = new ArrayList<String>();
            // The result set is closed in its own finally, before the connection is closed.
            ResultSet rs = jdbc.getMetaData().getSchemas();
            try {
                while (rs.next()) {
                    schemas.add(rs.getString(1));
                }
            } finally {
                rs.close();
            }
            // Schemas are sorted in natural String order, which is case-sensitive.
            Collections.sort(schemas);
            return schemas.toArray(new String[0]);
        } finally {
            jdbc.close();
        }
    }

    /**
     * Shuts the connection's pool down, closing its connections.
     */
    public void shutdownConnection(String userId, String connectionName) {
        checkAdmin(userId);
        // An unknown name throws before any pool is touched.
        connectionOf(connectionName);
        ConnectionPoolManager.getInstance().shutdown(connectionName);
    }

    private static JDBCDatabaseConnection connectionOf(String name) {
        JDBCDatabaseConnection connection = ConnectionConfig.getInstance().getConnection(name);
        if (connection == null) {
            throw new IllegalArgumentException("no connection " + name);
        }
        return connection;
    }

    private static void checkAdmin(String userId) {
        if (!UserService.getInstance().isAdmin(userId)) {
            throw new NoPrivilegeException();
        }
    }

    private static void checkName(String name) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("connection name is empty");
        }
    }

    private static JDBCDatabaseConnection toConnection(ConnectionInfoBean bean, JDBCDatabaseConnection old) {
        // Only max active and max wait come from the bean. The rest of the pool attributes start
        // fresh and are not taken from old.
        DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
        attr.setMaxActive(bean.getMaxActive());
        attr.setMaxWait(bean.getMaxWait());
        // An empty bean password with an existing old connection takes old's password. With no
        // old, the bean's password is used as is.
        String password = StringUtils.isEmpty(bean.getPassword()) && old != null ? old.getPassword() : bean.getPassword();
        return new JDBCDatabaseConnection(bean.getDriver(), bean.getUrl(), bean.getUser(), password, attr);
    }

    private static ConnectionInfoBean toBean(String name, JDBCDatabaseConnection connection) {
        // No password is set on the bean, so stored passwords never leave through it.
        ConnectionInfoBean bean = new ConnectionInfoBean();
        bean.setConnectionName(name);
        bean.setDriver(connection.getDriver());
        bean.setUrl(connection.getURL());
        bean.setUser(connection.getUser());
        bean.setMaxActive(connection.getDbcpAttr().getMaxActive());
        bean.setMaxWait(connection.getDbcpAttr().getMaxWait());
        return bean;
    }
}
