// Stand-in for the platform's attachment: a stored file (image, upload) known by its id.
package com.fr.cache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the platform's attachment: a file kept in the work folder's attachments folder.
 */
public class Attachment {

    private final String id;

    private final String type;

    private final String filename;

    private final File file;

    public Attachment(String id, String type, String filename, File file) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.file = file;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return file.getPath();
    }

    public byte[] getBytes() throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
