// Stand-in for the platform's cluster node.
package com.fr.cluster.core;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for one node of the cluster: its id and name, its address and HTTP port, and its
 * traits (start time of this process, the addresses of this machine; no consistency report, as
 * there is no other node to agree with).
 */
public class ClusterNode {

    private final String id;

    private final String name;

    private String ip;

    private int httpPort;

    public ClusterNode(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public ClusterNode(String id, String name, String ip, int httpPort) {
        this(id, name);
        this.ip = ip;
        this.httpPort = httpPort;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public String getIP() {
        return ip;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /**
     * The node's trait of the kind, or null when it has none.
     */
    @SuppressWarnings("unchecked")
    public <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type) {
        if (type == NodeTrait.Type.START_TIME) {
            final Long start = ManagementFactory.getRuntimeMXBean().getStartTime();
            return (NodeTrait<T, R>) new NodeTrait<Long, Integer>() {
                @Override
                public Long get() {
                    return start;
                }
            };
        }
        if (type == NodeTrait.Type.ADDRESS) {
            return (NodeTrait<T, R>) new NodeTrait<List<String>, Boolean>() {
                @Override
                public List<String> get() {
                    return addresses();
                }
            };
        }
        return null;
    }

    /**
     * The addresses of this machine's network interfaces that are up, with the node's port.
     */
    private List<String> addresses() {
        List<String> addresses = new ArrayList<String>();
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (face.isUp()) {
                    for (InetAddress address : Collections.list(face.getInetAddresses())) {
                        addresses.add("http://" + (address.getHostAddress().contains(":") ? "[" + address.getHostAddress().replaceAll("%.*", "") + "]" : address.getHostAddress()) + ":" + httpPort);
                    }
                }
            }
        } catch (Exception e) {
            addresses.add("http://" + ip + ":" + httpPort);
        }
        return addresses;
    }
}
