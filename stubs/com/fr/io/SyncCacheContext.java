// Stand-in for the platform's file sync cache context: the cache mode and calibration node of a
// cluster's file sync, kept while the program runs.
package com.fr.io;

import com.fr.io.cache.config.CacheMode;
import com.fr.io.sync.config.ResourceSyncConfig;

/**
 * Stand-in for the file sync cache context: the cache mode of the file server's files and the
 * reset of the calibration node.
 */
public class SyncCacheContext {

    private static volatile CacheMode cacheMode = CacheMode.NONE;

    public static CacheMode getCacheMode() {
        return cacheMode;
    }

    public static void setCacheMode(CacheMode mode) {
        cacheMode = mode;
    }

    /**
     * Forgets the calibration node, so it is chosen again.
     */
    public static void resetCalibrationNode() {
        ResourceSyncConfig.getInstance().setCalibrationNode("");
    }
}
