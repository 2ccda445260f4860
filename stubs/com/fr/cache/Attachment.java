// Stand-in for the platform's attachment: an uploaded file or image, its bytes kept as a file in the work folder.
package com.fr.cache;

/**
 * An attachment: its id, its type ("image", "file", ...), its file name and the file that holds
 * its bytes.
 */
public class Attachment {

    private final String id;

    private final String type;

    private final String filename;

    private final DefaultAttachment file;

    public Attachment(String id, String type, String filename, DefaultAttachment file) {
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

    public DefaultAttachment getFile() {
        return file;
    }

    /**
     * The bytes of the attachment, read from its file; null when the file is gone.
     */
    public byte[] getBytes() {
        return file == null ? null : file.getBytes();
    }

    /**
     * The path of the attachment's file in the work folder; null when it has no file.
     */
    public String getPath() {
        return file == null ? null : file.getPath();
    }
}
