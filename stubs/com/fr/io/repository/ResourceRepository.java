// Stand-in for the platform's resource repository (the store behind the file server).
package com.fr.io.repository;

import com.fr.io.base.exception.ConnectionException;

/**
 * Stand-in for the platform's resource repository: a named store of files and folders.
 */
public interface ResourceRepository {

    String getIdentity();

    /**
     * The entry at the path, or null when there is none.
     *
     * @throws ConnectionException when the repository cannot be reached
     */
    FineFileEntry getEntry(String path);
}
