// Stand-in for the platform's cluster RPC ticket: with one node (this machine) the proxy is the
// local object itself.
package com.fr.cluster.rpc;

/**
 * Stand-in for a cluster RPC ticket: calls on the proxy go to the nodes the target switcher names;
 * the cluster is this machine alone, so the proxy is the local object.
 */
public class ClusterTicket<T> {

    private final T local;

    private final RPCTargetSwitcher switcher = new RPCTargetSwitcher();

    public ClusterTicket(T local) {
        this.local = local;
    }

    public T getProxy() {
        return local;
    }

    public RPCTargetSwitcher getRPCTargetSwitcher() {
        return switcher;
    }
}
