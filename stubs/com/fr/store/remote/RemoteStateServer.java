// Stand-in for a cluster's status server (another machine, such as a shared key/value store): it
// cannot be had here, so every connection test reports it unavailable.
package com.fr.store.remote;

import com.fr.log.FineLoggerFactory;

/**
 * Stand-in for the connection to a status server: the server is another machine that cannot be
 * had here, so it reports itself unavailable.
 */
public class RemoteStateServer {

    /**
     * Whether the status server of the address answers: never here.
     */
    public static boolean testConnection(String system, String host, int port) {
        FineLoggerFactory.getLogger().warn("status server " + system + " at " + host + ":" + port + " is not available from this machine");
        return false;
    }
}
