// Stand-in for the platform's cache modes of the file server's files.
package com.fr.io.cache.config;

/**
 * Stand-in for how the files of a file server are cached on a node: not at all, in memory, or on
 * the node's disk.
 */
public enum CacheMode {
    NONE, MEMORY, DISK
}
