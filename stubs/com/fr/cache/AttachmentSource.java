// Stand-in for the platform's attachment index: attachments by id, their files in the work folder.
package com.fr.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's attachment index: the attachments of this run by id; removing one
 * deletes its file.
 */
public class AttachmentSource {

    private static final Map<String, Attachment> ATTACHMENTS = new ConcurrentHashMap<String, Attachment>();

    public static void putAttachment(String id, Attachment attachment) {
        ATTACHMENTS.put(id, attachment);
    }

    public static Attachment getAttachment(String id) {
        return id == null ? null : ATTACHMENTS.get(id);
    }

    public static void removeAttachment(String id) {
        Attachment attachment = id == null ? null : ATTACHMENTS.remove(id);
        if (attachment != null) {
            new java.io.File(attachment.getPath()).delete();
        }
    }
}
