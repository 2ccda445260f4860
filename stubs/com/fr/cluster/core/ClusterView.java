// Stand-in for the platform's view of the cluster's nodes: only this machine.
package com.fr.cluster.core;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the platform's view of the cluster: the current node is this machine, named by its
 * host name.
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
}
