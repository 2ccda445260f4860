// Stand-in for the platform's description of one entry of a resource repository.
package com.fr.io.repository;

/**
 * Stand-in for one entry of a resource repository: its path, whether it is a folder, its size and
 * last change time.
 */
public class FineFileEntry {

    private final String path;

    private final boolean directory;

    private final long size;

    private final long timestamp;

    public FineFileEntry(String path, boolean directory, long size, long timestamp) {
        this.path = path;
        this.directory = directory;
        this.size = size;
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
