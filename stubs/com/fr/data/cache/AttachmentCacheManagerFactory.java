// Stand-in for the platform's attachment cache factory: hands on to the attachment source.
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;

/**
 * Stand-in for the platform's attachment store: hands on to {@link AttachmentSource}.
 */
public class AttachmentCacheManagerFactory {

    private static final Manager MANAGER = new Manager();

    public static Manager getProvider() {
        return MANAGER;
    }

    /**
     * Adds attachments.
     */
    public static class Manager {

        public Attachment addAttachment(String type, String filename, byte[] bytes) throws Exception {
            return AttachmentSource.addAttachment(type, filename, bytes);
        }
    }
}
