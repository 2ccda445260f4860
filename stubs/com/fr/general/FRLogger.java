// Stand-in for the platform's older logger entry: the platform logger.
package com.fr.general;

import com.fr.log.FineLoggerFactory;

/**
 * Stand-in for the older logger entry; hands on to {@link FineLoggerFactory}.
 */
public class FRLogger {

    public static FineLoggerFactory.FineLogger getLogger() {
        return FineLoggerFactory.getLogger();
    }
}
