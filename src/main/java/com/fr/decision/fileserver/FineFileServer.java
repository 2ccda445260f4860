package com.fr.decision.fileserver;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.remote.RemoteRepositoryConnector;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.LocalResourceRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The file server that the nodes share: whether it is open, its protocol, its work root and the
 * settings of its repository, kept in the work folder. While it is open its repository is in
 * service as "DECISION_" plus the protocol; the server's address is the folder named by the
 * setting "path" (no remote server can be had here).
 */
public class FineFileServer extends DefaultConfiguration {

    /**
     * For the default protocol this gives "DECISION_FTP". open and closeLater must build the same
     * name to remove the repository.
     */
    private static final String REPO_PREFIX = "DECISION_";

    private static final String PATH = "path";

    private Conf<Boolean> open = Holders.simple(false);

    private Conf<String> protocol = Holders.simple("FTP");

    private Conf<String> workRoot = Holders.simple("/");

    private Conf<String> path = Holders.simple("");

    private static volatile FineFileServer instance;

    /**
     * The settings, read from the work folder on first use; an open server's repository is put in
     * service then.
     */
    public static FineFileServer getInstance() {
        // Double-checked on a volatile field. The instance is published only after an open
        // server's repository has been added.
        if (instance == null) {
            synchronized (FineFileServer.class) {
                if (instance == null) {
                    FineFileServer server = ConfigContext.getConfigInstance(FineFileServer.class);
                    if (server.isOpen()) {
                        server.serveRepository();
                    }
                    instance = server;
                }
            }
        }
        return instance;
    }

    public boolean isOpen() {
        return open.get();
    }

    public String getProtocol() {
        return protocol.get();
    }

    public String getWorkRoot() {
        return workRoot.get();
    }

    /**
     * Returns a new read-only map on each call, holding only "path".
     */
    public Map<String, Object> getRepoConfigMap() {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(PATH, path.get());
        return Collections.unmodifiableMap(config);
    }

    /**
     * Opens the file server with the protocol, the repository settings and the work root, and puts
     * its repository in service.
     */
    public synchronized void open(String protocol, Map<String, Object> config, String workRoot) {
        // The repository is removed under the old protocol's name before the protocol changes. In
        // the other order the old repository would stay in service.
        ResourceModuleContext.removeRepo(REPO_PREFIX + getProtocol());
        this.protocol.set(protocol);
        this.workRoot.set(workRoot);
        // A null config or a missing "path" entry leaves the path empty.
        Object folder = config == null ? null : config.get(PATH);
        this.path.set(folder == null ? "" : folder.toString());
        this.open.set(true);
        serveRepository();
    }

    /**
     * Whether the saved file server can serve the nodes of a cluster: its server, another
     * machine, is asked through the remote repository connection.
     */
    public boolean validateSavedConfig() {
        try {
            // Only a RepositoryException counts as invalid; any other exception reaches the
            // caller.
            RemoteRepositoryConnector.connect(getProtocol(), getRepoConfigMap(), getWorkRoot());
            return true;
        } catch (RepositoryException e) {
            return false;
        }
    }

    /**
     * Closes the file server and takes its repository out of service.
     */
    public synchronized void closeLater() {
        open.set(false);
        // The protocol is not changed here, so the name matches the repository being served.
        ResourceModuleContext.removeRepo(REPO_PREFIX + getProtocol());
    }

    private void serveRepository() {
        ResourceModuleContext.addRepo(new LocalResourceRepository(REPO_PREFIX + getProtocol(), path.get()));
    }
}
