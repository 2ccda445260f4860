// Stand-in for the platform's connectors to a cluster's file server (another machine, reached by
// FTP, SFTP or a shared protocol): no file server can be had here, so every connection reports the
// server unavailable.
package com.fr.io.base.remote;

import com.fr.io.base.exception.RepositoryException;

import java.util.Map;

/**
 * Stand-in for the connection to a file server: the file server is another machine that cannot be
 * had here, so it reports itself unavailable.
 */
public class RemoteRepositoryConnector {

    /**
     * Connects to the file server of the protocol and settings: always unavailable.
     */
    public static void connect(String protocol, Map<String, Object> config, String workRoot) throws RepositoryException {
        Object host = config == null ? null : config.get("host");
        throw new RepositoryException("the file server " + (host == null ? "" : host + " ") + "(" + protocol
                + ") is not available from this machine");
    }
}
