// Stand-in for the platform's view of the cluster's nodes: only this machine.
package com.fr.cluster.core;

import com.fr.web.core.config.ClusterNodeConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's view of the cluster: the current node is this machine, named by its
 * host name; the node list is this node with the name, address and HTTP port of the node settings
 * (the host's address and the port of the setting "decision.http.port", else 8075, by default).
 */
public class ClusterView {

    private final ClusterNode current;

    public ClusterView() {
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            name = "localhost";
        }
        current = new ClusterNode(name, name);
    }

    public ClusterNode getCurrent() {
        return current;
    }

    /**
     * The nodes of the cluster: this machine.
     */
    public List<ClusterNode> listNodes() {
        List<ClusterNode> nodes = new ArrayList<ClusterNode>();
        nodes.add(configured());
        return nodes;
    }

    /**
     * The node of the id, or null.
     */
    public ClusterNode getNodeById(String id) {
        return current.getID().equals(id) ? configured() : null;
    }

    private ClusterNode configured() {
        ClusterNodeConfig config = ClusterNodeConfig.getInstance();
        String id = current.getID();
        String name = config.getName(id) == null ? current.getName() : config.getName(id);
        String ip = config.getIP(id);
        if (ip == null) {
            try {
                ip = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                ip = InetAddress.getLoopbackAddress().getHostAddress();
            }
        }
        Integer port = config.getHttpPort(id);
        return new ClusterNode(id, name, ip, port == null ? Integer.getInteger("decision.http.port", 8075) : port);
    }
}
