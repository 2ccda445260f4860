package com.fr.decision.fileserver;

import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.remote.RemoteRepositoryConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * The cluster's file server: the protocol, work root and connection settings of the server the
 * nodes share files on. It is opened only when the server is reached, and the settings are kept
 * only then; until then this node's files are its own.
 */
public class FineFileServer {

    private static final FineFileServer INSTANCE = new FineFileServer();

    private boolean open;

    private String protocol = "";

    private String workRoot = "";

    private Map<String, Object> config = new HashMap<String, Object>();

    public static FineFileServer getInstance() {
        return INSTANCE;
    }

    private FineFileServer() {
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized String getProtocol() {
        return protocol;
    }

    public synchronized String getWorkRoot() {
        return workRoot;
    }

    /**
     * A copy of the saved connection settings.
     */
    public synchronized Map<String, Object> getRepoConfigMap() {
        return new HashMap<String, Object>(config);
    }

    /**
     * Whether the saved file server can still be reached.
     */
    public synchronized boolean validateSavedConfig() {
        if (!open) {
            return false;
        }
        try {
            RemoteRepositoryConnector.connect(protocol, config, workRoot);
            return true;
        } catch (RepositoryException e) {
            return false;
        }
    }

    /**
     * Connects to the file server and keeps its settings; nothing is kept when it cannot be
     * reached.
     */
    public synchronized void open(String protocol, Map<String, Object> config, String workRoot) throws Exception {
        RemoteRepositoryConnector.connect(protocol, config, workRoot);
        this.protocol = protocol;
        this.config = config == null ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
        this.workRoot = workRoot;
        this.open = true;
    }

    /**
     * Stops using the file server; this node's own files serve again.
     */
    public synchronized void closeLater() {
        open = false;
    }
}
