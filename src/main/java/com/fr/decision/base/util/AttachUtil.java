/*
 * Moves attachment bytes between the in-memory AttachmentSource cache and the workspace resource
 * store. saveAttach writes the cached bytes for a new short url to a destination path, can delete
 * an old file, then evicts the previous short url from the cache. checkAttach goes the other way,
 * re-registering a cache entry from the stored file when the short url has no cached bytes.
 * checkImage is checkAttach with the type fixed to "image".
 */
package com.fr.decision.base.util;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.cache.DefaultAttachment;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

public class AttachUtil {

    /**
     * Same as the four-argument form, with no old file to delete.
     */
    public static void saveAttach(String shortUrl, String imageShortUrl, String destId){
        saveAttach(shortUrl, imageShortUrl, destId, null);
    }
    /**
     * 保存图片。
     *
     * @param shortUrl 新的图片url
     * @param imageShortUrl 原有图片url
     * @param destId 目标图片路径
     * @param removedDestId 需要删除的原图片路径
     */
    public static void saveAttach(String shortUrl, String imageShortUrl, String destId, String removedDestId) {
        if (StringUtils.equals(shortUrl, imageShortUrl)) {
            // 图片没有变化直接返回
            return;
        }
        // A missing attachment or empty data ends the save with nothing written or evicted.
        Attachment attachment = AttachmentSource.getAttachment(shortUrl);
        if (attachment == null) {
            return;
        }
        byte[] data = attachment.getBytes();
        if (ArrayUtils.isEmpty(data)) {
            return;
        }

        // Write and delete failures are only logged. The old short url below is still evicted even
        // if the write failed.
        try {
            WorkContext.getWorkResource().write(destId, data);

            if (StringUtils.isNotEmpty(removedDestId)) {
                WorkContext.getWorkResource().delete(removedDestId);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // image short url 为空表示是新上传的图片，因而不需要移除原有的图片。
        if (StringUtils.isNotEmpty(imageShortUrl)) {
            AttachmentSource.removeAttachment(imageShortUrl);
        }
    }

    public static void checkAttach(String shortUrl, String reposityId, String fileUrl, String fileType) {
        if (StringUtils.isEmpty(shortUrl)) {
            return;
        }

        String destId = StableUtils.pathJoin(reposityId, fileUrl);
        // 有图片数据或者打开时已经从文件中读取过数据，不需要再次读取
        Attachment attachment = AttachmentSource.getAttachment(shortUrl);
        byte[] attachBytes = attachment == null ? null : attachment.getBytes();
        // The cache is checked before the file, so a cached attachment with bytes is never
        // replaced by the stored file.
        if ((attachBytes != null && attachBytes.length > 0)) {
            return;
        }
        try {
            if (StringUtils.isNotEmpty(destId)) {
                byte[] bytes = WorkContext.getWorkResource().readFully(destId);
                if (!ArrayUtils.isEmpty(bytes)) {
                    // The entry is built from the repository id and file url, not from the bytes
                    // just read. Those bytes only show the file exists and is non-empty.
                    DefaultAttachment file = new DefaultAttachment(reposityId, fileUrl);
                    attachment = new Attachment(shortUrl, fileType, fileUrl, file);
                    AttachmentSource.putAttachment(shortUrl, attachment);
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void checkImage(String shortUrl, String reposityId, String fileUrl) {
        AttachUtil.checkAttach(shortUrl, reposityId, fileUrl, "image");
    }
}
