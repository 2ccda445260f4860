package com.fr.decision.webservice.v10.cluster.status;

import com.fr.decision.webservice.bean.cluster.StateServerNode;
import com.fr.decision.webservice.bean.cluster.StatusServiceBean;
import com.fr.decision.webservice.bean.cluster.StatusServiceBeanWrapper;
import com.fr.store.StateServerConfig;
import com.fr.store.remote.RemoteStateServer;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The status server of one system. "standalone" is this process's own state store: it serves one
 * node and no cluster, so its connection test for a cluster fails. Any other system is a server on
 * another machine, reached through the status server connection.
 */
public class StatusServiceBox {

    public static final String STANDALONE = "standalone";

    private final String system;

    private StatusServiceBox(String system) {
        this.system = system;
    }

    /**
     * The status server box of the system name ("standalone" when empty).
     */
    public static StatusServiceBox formSystemName(String system) {
        // A null or blank name becomes "standalone"; others are trimmed and lowercased, so " X "
        // and "x" name the same system.
        return new StatusServiceBox(system == null || system.trim().isEmpty() ? STANDALONE : system.trim().toLowerCase());
    }

    /**
     * Whether the saved status server can serve a cluster.
     */
    public boolean testConnection() {
        // The standalone store never serves a cluster, so no connection is tried.
        if (STANDALONE.equals(system)) {
            return false;
        }
        StateServerConfig config = StateServerConfig.getInstance();
        return RemoteStateServer.testConnection(system, config.getHost(), config.getPort());
    }

    /**
     * The saved settings as shown (the password masked).
     */
    public StatusServiceBean getStatusServiceConfig() {
        StateServerConfig config = StateServerConfig.getInstance();
        StatusServiceBean bean = new StatusServiceBean();
        bean.setSystem(system);
        // Open means a system other than standalone; only then are the address and password filled
        // in.
        bean.setOpen(!STANDALONE.equals(system));
        if (bean.isOpen()) {
            bean.setHost(config.getHost());
            bean.setPort(config.getPort());
            // The stored password is never sent: a non-empty one shows as eight asterisks, an
            // empty one as empty.
            bean.setPassword(config.getPassword().isEmpty() ? "" : "********");
            // A single node, the saved host and port.
            List<StateServerNode> nodes = new ArrayList<StateServerNode>();
            StateServerNode node = new StateServerNode();
            node.setHost(config.getHost());
            node.setPort(config.getPort());
            nodes.add(node);
            bean.setNodes(nodes);
        }
        return bean;
    }

    /**
     * Saves the settings: the system, and for a server its address and password.
     */
    public void setStatusServiceConfig(final StatusServiceBean bean) {
        Configurations.update(new WorkerAdaptor(StateServerConfig.class) {
            @Override
            public void run() {
                StateServerConfig config = StateServerConfig.getInstance();
                config.setType(system);
                // For standalone only the type is saved and the earlier host, port and password
                // stay as they were; a null password is saved as empty.
                if (!STANDALONE.equals(system)) {
                    config.setHost(bean.getHost());
                    config.setPort(bean.getPort());
                    config.setPassword(bean.getPassword() == null ? "" : bean.getPassword());
                }
            }
        });
    }

    /**
     * Tests the server the settings name and marks the wrapper available or not.
     */
    public StatusServiceBean validateStatusService(StatusServiceBeanWrapper bean) {
        // Tests the wrapper's address, not the saved one, so settings can be checked before they
        // are saved.
        bean.setVailable(!STANDALONE.equals(system) && RemoteStateServer.testConnection(system, bean.getHost(), bean.getPort()));
        return bean;
    }
}
