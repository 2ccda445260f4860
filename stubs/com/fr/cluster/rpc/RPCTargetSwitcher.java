// Stand-in for the platform's RPC target switcher: the one node is this machine.
package com.fr.cluster.rpc;

import com.fr.cluster.ClusterBridge;

/**
 * Stand-in for the switcher that names the nodes an RPC call goes to: the only node there is is
 * this machine, so a target is accepted only when it names it.
 */
public class RPCTargetSwitcher {

    public void setTarget(String nodeId) {
        if (!ClusterBridge.getView().getCurrent().getID().equals(nodeId)) {
            throw new IllegalArgumentException("no cluster node " + nodeId);
        }
    }

    /**
     * Calls go to every node: this machine.
     */
    public void setInvokeAll() {
    }
}
