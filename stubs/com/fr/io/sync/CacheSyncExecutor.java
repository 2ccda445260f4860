// Stand-in for the platform's cache refresher of the file server's files: no file server can be
// had here, so a refresh is refused.
package com.fr.io.sync;

/**
 * Stand-in for the refresher of the nodes' caches of the file server's files: no file server is
 * reachable from this machine, so there is no cache to refresh and a refresh is refused.
 */
public class CacheSyncExecutor {

    private static final CacheSyncExecutor INSTANCE = new CacheSyncExecutor();

    public static CacheSyncExecutor getInstance() {
        return INSTANCE;
    }

    public void refreshCache() {
        throw new IllegalStateException("no file server is connected: there is no cache to refresh");
    }
}
