// Stand-in for a remote file server's repository: a folder on this machine stands for the server.
package com.fr.io.repository;

import com.fr.io.base.exception.ConnectionException;

import java.io.File;

/**
 * Stand-in for a file server's resource repository: the server's address is a folder on this
 * machine. The repository cannot be reached while that folder is missing or not readable.
 */
public class LocalResourceRepository implements ResourceRepository {

    private final String identity;

    private final File root;

    public LocalResourceRepository(String identity, String rootFolder) {
        this.identity = identity;
        this.root = new File(rootFolder).getAbsoluteFile();
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public FineFileEntry getEntry(String path) {
        if (!root.isDirectory() || !root.canRead()) {
            throw new ConnectionException("repository " + identity + " cannot be reached at " + root);
        }
        File file = path == null || path.isEmpty() ? root : new File(root, path);
        if (!file.exists()) {
            return null;
        }
        return new FineFileEntry(path, file.isDirectory(), file.length(), file.lastModified());
    }
}
