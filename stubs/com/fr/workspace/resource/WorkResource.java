// Stand-in for the platform's work folder resources: files read, written and deleted by their path in the work folder.
package com.fr.workspace.resource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The files of the work folder, by their path relative to it; a path may not lead out of it.
 */
public class WorkResource {

    private final File root;

    public WorkResource(String root) {
        this.root = new File(root).getAbsoluteFile();
    }

    /**
     * Writes the bytes to the file, making its folders.
     */
    public void write(String path, byte[] data) throws IOException {
        File file = fileOf(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /**
     * The bytes of the file; null when there is no such file.
     */
    public byte[] readFully(String path) throws IOException {
        File file = fileOf(path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public boolean exist(String path) {
        return fileOf(path).exists();
    }

    public boolean delete(String path) throws IOException {
        return Files.deleteIfExists(fileOf(path).toPath());
    }

    private File fileOf(String path) {
        File file = new File(root, path == null ? "" : path).toPath().normalize().toFile();
        if (!file.toPath().startsWith(root.toPath().normalize())) {
            throw new IllegalArgumentException("path out of the work folder: " + path);
        }
        return file;
    }
}
