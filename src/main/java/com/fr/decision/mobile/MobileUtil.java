package com.fr.decision.mobile;

import com.fr.cache.AttachmentSource;
import com.fr.decision.base.util.AttachUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

/**
 * The mobile settings' images (launch images, qrcode, banners, custom icons) kept as attachments:
 * each image is also written to {@code mobile/<key>/<attachment id>} in the work folder, from where
 * its attachment is put back when the attachment store has lost it.
 */
public class MobileUtil {

    private static final String MOBILE_FOLDER = "mobile";

    private MobileUtil() {
    }

    /**
     * Writes the image of the new attachment id under the key; the old id's file and attachment
     * are removed. Nothing happens when the ids are the same or the new one has no image.
     */
    public static void saveAttachToMobile(String id, String oldId, String key) {
        // Without an old id there is no old file, so null is passed as its path.
        String removed = StringUtils.isEmpty(oldId) ? null : pathOf(key, oldId);
        AttachUtil.saveAttach(id, oldId, pathOf(key, id), removed);
    }

    /**
     * Puts the image kept under the key back into the attachment store when the store has no data
     * for the id.
     */
    public static void putImageInAttach(String id, String key) {
        // The folder and the file name are the same ones pathOf(key, id) joins.
        AttachUtil.checkImage(id, folderOf(key), id);
    }

    /**
     * Deletes the image of the id kept under the key, and its attachment.
     */
    public static void deleteImageInMobile(String id, String key) {
        // An empty id has neither a file nor an attachment, so nothing is touched.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        // A failed file delete is only logged, so the attachment below is still removed.
        try {
            WorkContext.getWorkResource().delete(pathOf(key, id));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        AttachmentSource.removeAttachment(id);
    }

    private static String folderOf(String key) {
        return MOBILE_FOLDER + "/" + key;
    }

    /**
     * For example, key "banner" and id "a1" give mobile/banner/a1.
     */
    private static String pathOf(String key, String id) {
        return folderOf(key) + "/" + id;
    }
}
