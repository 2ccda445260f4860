// Stand-in for the platform's cache refresher of the file server's files: the one node keeps no
// cached copies (it reads the file server's repository directly), so a refresh has nothing to drop.
package com.fr.io.sync;

import com.fr.io.SyncCacheContext;
import com.fr.log.FineLoggerFactory;

/**
 * Stand-in for the refresher of the nodes' caches of the file server's files: this one node reads
 * the repository directly and keeps no cached copies, so there is nothing to drop.
 */
public class CacheSyncExecutor {

    private static final CacheSyncExecutor INSTANCE = new CacheSyncExecutor();

    public static CacheSyncExecutor getInstance() {
        return INSTANCE;
    }

    public void refreshCache() {
        FineLoggerFactory.getLogger().info("file server cache ({}) refreshed: no cached copies are kept on this node", SyncCacheContext.getCacheMode());
    }
}
