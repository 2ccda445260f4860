// Stand-in for the platform's configuration transactions: the changes a worker makes are stored together when it ends, and put back to the stored values when it fails.
package com.fr.transaction;

import com.fr.config.ConfigContext;

/**
 * Stand-in for the platform's configuration transactions: the changes a worker makes are stored
 * together when it ends, and put back to the stored values when it fails.
 */
public class Configurations {

    public static void update(Worker worker) {
        ConfigContext.runInTransaction(worker);
    }
}
