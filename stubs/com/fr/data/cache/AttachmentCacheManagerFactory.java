// Stand-in for the platform's attachment store: writes attachments to the work folder.
package com.fr.data.cache;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for the platform's attachment store: each attachment is a file in
 * {@code attachments/} of the work folder, indexed by {@link AttachmentSource}.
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

        public Attachment addAttachment(String type, String filename, byte[] bytes) throws IOException {
            String id = UUID.randomUUID().toString().replace("-", "");
            File folder = new File(WorkContext.getCurrent().getPath(), "attachments");
            folder.mkdirs();
            File file = new File(folder, id);
            Files.write(file.toPath(), bytes);
            Attachment attachment = new Attachment(id, type, filename, file);
            AttachmentSource.putAttachment(id, attachment);
            return attachment;
        }
    }
}
