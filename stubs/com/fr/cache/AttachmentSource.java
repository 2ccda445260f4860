// Stand-in for the platform's attachment store: attachments by id, their bytes and descriptions kept as files in the work folder.
package com.fr.cache;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

/**
 * The attachments by id. An uploaded attachment's bytes go to {@code attach/<id>.data} in the work
 * folder; every attachment is described by {@code attach/<id>.properties} (type, file name, the
 * file holding its bytes), so attachments are found again after a restart.
 */
public class AttachmentSource {

    private static final String FOLDER = "attach";

    private AttachmentSource() {
    }

    /**
     * Keeps the bytes as a new attachment of the type and file name.
     */
    public static Attachment addAttachment(String type, String filename, byte[] bytes) throws Exception {
        String id = UUID.randomUUID().toString().replace("-", "");
        WorkContext.getWorkResource().write(FOLDER + "/" + id + ".data", bytes);
        Attachment attachment = new Attachment(id, type, filename, new DefaultAttachment(FOLDER, id + ".data"));
        putAttachment(id, attachment);
        return attachment;
    }

    /**
     * The attachment of the id; null when there is none.
     */
    public static Attachment getAttachment(String id) {
        if (StringUtils.isEmpty(id) || !isSafe(id)) {
            return null;
        }
        try {
            byte[] description = WorkContext.getWorkResource().readFully(descriptionPath(id));
            if (description == null) {
                return null;
            }
            Properties properties = new Properties();
            properties.load(new ByteArrayInputStream(description));
            return new Attachment(id, properties.getProperty("type"), properties.getProperty("filename"),
                    new DefaultAttachment(properties.getProperty("repository"), properties.getProperty("file")));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Keeps the attachment under the id (its description; the bytes stay in its file).
     */
    public static void putAttachment(String id, Attachment attachment) {
        if (!isSafe(id)) {
            throw new IllegalArgumentException("bad attachment id " + id);
        }
        Properties properties = new Properties();
        put(properties, "type", attachment.getType());
        put(properties, "filename", attachment.getFilename());
        put(properties, "repository", attachment.getFile().getRepositoryId());
        put(properties, "file", attachment.getFile().getFileUrl());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            properties.store(out, null);
            WorkContext.getWorkResource().write(descriptionPath(id), out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes the attachment; an uploaded attachment's bytes go with it.
     */
    public static void removeAttachment(String id) {
        Attachment attachment = getAttachment(id);
        if (attachment == null) {
            return;
        }
        try {
            if (FOLDER.equals(attachment.getFile().getRepositoryId())) {
                WorkContext.getWorkResource().delete(attachment.getFile().getPath());
            }
            WorkContext.getWorkResource().delete(descriptionPath(id));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static void put(Properties properties, String key, String value) {
        properties.setProperty(key, value == null ? StringUtils.EMPTY : value);
    }

    private static String descriptionPath(String id) {
        return FOLDER + "/" + id + ".properties";
    }

    private static boolean isSafe(String id) {
        return id.getBytes(StandardCharsets.UTF_8).length < 200 && id.matches("[A-Za-z0-9_.\\-]+") && !id.contains("..");
    }
}
