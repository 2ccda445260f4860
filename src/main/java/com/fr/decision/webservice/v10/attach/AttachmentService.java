/*
 * Stores uploaded bytes through AttachmentSource and serves them back over HTTP. uploadAttach
 * sorts each upload into the image or file type, checks and may rescale images, stores the bytes
 * and answers with JSON. The show methods accept only attachments stored with the image type.
 * Downloads send one attachment as it is or build a zip in memory. Every body goes out through
 * send, and the service is a lazily created single instance with no other mutable state.
 */
package com.fr.decision.webservice.v10.attach;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.support.StandardMultipartHttpServletRequest;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 附件: uploads files and images as attachments, shows images (with or without the browser's
 * cache) and sends attachments for download (several together as a zip).
 */
public class AttachmentService {

    /**
     * Type strings stored with each attachment; imageOf accepts only this one.
     */
    private static final String IMAGE = "image";

    private static final String FILE = "file";

    /**
     * One week: 7 × 24 × 3600 = 604800 seconds.
     */
    private static final int CACHE_SECONDS = 7 * 24 * 3600;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile AttachmentService instance;

    public static AttachmentService getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both passed it from each creating one.
        if (instance == null) {
            synchronized (AttachmentService.class) {
                if (instance == null) {
                    instance = new AttachmentService();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the uploaded file as an attachment and answers with its id, name and type as JSON. An
     * image (an image file name or content type) must be readable as one; with a width and a
     * height above 0 it is scaled to that size.
     */
    public void uploadAttach(HttpServletRequest req, HttpServletResponse res, int width, int height, String fileName) throws Exception {
        MultipartHttpServletRequest multipart;
        // Spring may have parsed the multipart body already; otherwise a multipart content type is
        // parsed here, and any other request is rejected.
        if (req instanceof MultipartHttpServletRequest) {
            multipart = (MultipartHttpServletRequest) req;
        } else if (req.getContentType() != null && req.getContentType().toLowerCase(Locale.ENGLISH).startsWith("multipart/")) {
            multipart = new StandardMultipartHttpServletRequest(req);
        } else {
            throw new IllegalArgumentException("no file uploaded");
        }
        // Only the first file part is used; any others are ignored.
        MultipartFile file = multipart.getFileMap().values().stream().findFirst().orElse(null);
        if (file == null || file.isEmpty()) {
            throw new IllegalArgumentException("no file uploaded");
        }
        // A given file name overrides the uploaded one and also decides the image check and the
        // output format.
        String name = StringUtils.isNotEmpty(fileName) ? fileName : file.getOriginalFilename();
        byte[] bytes = file.getBytes();
        String type = FILE;
        if (isImage(name, file.getContentType())) {
            type = IMAGE;
            // ImageIO.read returns null when no reader fits the bytes, and that is rejected below.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                throw new IllegalArgumentException("not an image: " + name);
            }
            // Scaling happens only when both sizes are positive and differ from the image's size.
            // For example, an 800x600 image with 200x150 requested is rewritten in the name's
            // format ("a.jpg" gives "jpeg"), while a 200x150 image keeps its original bytes.
            if (width > 0 && height > 0 && (image.getWidth() != width || image.getHeight() != height)) {
                bytes = write(scale(image, width, height), formatOf(name));
            }
        }
        Attachment attachment = AttachmentSource.addAttachment(type, name, bytes);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("id", attachment.getID());
        answer.put("filename", attachment.getFilename());
        answer.put("type", attachment.getType());
        res.setContentType("application/json;charset=UTF-8");
        // A LinkedHashMap keeps the keys in the order id, filename, type.
        res.getWriter().write(MAPPER.writeValueAsString(answer));
        res.getWriter().flush();
    }

    /**
     * Sends the image, told not to be kept by the browser; with a format (png, jpg, ...) it is
     * sent converted to it. The adjust flag is taken as the pages send it; images are sent at the
     * size they were kept at.
     */
    public void showImage(HttpServletRequest req, HttpServletResponse res, String attachId, String format, boolean adjust) throws Exception {
        Attachment attachment = imageOf(attachId);
        byte[] bytes = attachment.getBytes();
        String sendFormat = formatOf(attachment.getFilename());
        // The image is converted only when the format differs ignoring case. A stored "a.png"
        // asked for as "JPG" is sent re-encoded with the content type image/jpg, and a stored
        // "a.jpg" (format "jpeg") asked for as "jpg" is also re-encoded.
        if (StringUtils.isNotEmpty(format) && !format.equalsIgnoreCase(sendFormat)) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            sendFormat = format.toLowerCase(Locale.ENGLISH);
            bytes = write(image, sendFormat);
        }
        res.setHeader("Cache-Control", "no-cache, no-store");
        send(res, "image/" + sendFormat, bytes);
    }

    /**
     * Sends the image for the browser to keep; a browser that has it already (its ETag) is
     * answered 304 with no body.
     */
    public void showImageWithCache(HttpServletRequest req, HttpServletResponse res, String attachId) throws Exception {
        Attachment attachment = imageOf(attachId);
        // The tag is the attachment id in quotes, and the request header must equal it exactly, so
        // a weak "W/" tag or a list of tags is answered with the full body.
        String etag = "\"" + attachment.getID() + "\"";
        // Both headers are set before the check, so a 304 answer carries them too.
        res.setHeader("Cache-Control", "private, max-age=" + CACHE_SECONDS);
        res.setHeader("ETag", etag);
        if (etag.equals(req.getHeader("If-None-Match"))) {
            res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return;
        }
        send(res, "image/" + formatOf(attachment.getFilename()), attachment.getBytes());
    }

    /**
     * Sends the attachment of the one id as a download, several ids together as a zip.
     */
    public void downloadAttach(HttpServletRequest req, HttpServletResponse res, String[] ids) throws Exception {
        // A null or empty id array is rejected.
        if (ArrayUtils.isEmpty(ids)) {
            throw new IllegalArgumentException("no attachment named");
        }
        if (ids.length == 1) {
            Attachment attachment = attachmentOf(ids[0]);
            res.setHeader("Content-Disposition", disposition(attachment.getFilename()));
            send(res, "application/octet-stream", attachment.getBytes());
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // Repeated names get a counter prefix: three "a.txt" become a.txt, 1_a.txt and 2_a.txt,
        // because the third tries a.txt and 1_a.txt before 2_a.txt is free.
        Set<String> names = new HashSet<String>();
        for (String id : ids) {
            Attachment attachment = attachmentOf(id);
            String name = attachment.getFilename();
            for (int i = 1; !names.add(name); i++) {
                name = i + "_" + attachment.getFilename();
            }
            out.putNextEntry(new ZipEntry(name));
            out.write(attachment.getBytes());
            out.closeEntry();
        }
        // Closing writes the zip's central directory; reading the bytes before that would give an
        // incomplete archive.
        out.close();
        res.setHeader("Content-Disposition", disposition("attachments.zip"));
        send(res, "application/zip", zip.toByteArray());
    }

    private Attachment attachmentOf(String id) throws FileNotFoundException {
        Attachment attachment = AttachmentSource.getAttachment(id);
        // A missing attachment, or one without bytes, is reported as not found.
        if (attachment == null || attachment.getBytes() == null) {
            throw new FileNotFoundException("no attachment " + id);
        }
        return attachment;
    }

    private Attachment imageOf(String id) throws FileNotFoundException {
        Attachment attachment = attachmentOf(id);
        // An attachment that is not an image is treated as not found, so the image pages cannot
        // send other files.
        if (!IMAGE.equals(attachment.getType())) {
            throw new FileNotFoundException("no image " + id);
        }
        return attachment;
    }

    private static boolean isImage(String name, String contentType) {
        return (contentType != null && contentType.startsWith("image/"))
                || ImageIO.getImageReadersBySuffix(formatOf(name)).hasNext();
    }

    private static String formatOf(String name) {
        // A name without a dot defaults to "png"; the suffix is lower-cased, and "jpg" becomes
        // "jpeg", so "Logo.JPG" gives "jpeg" for both ImageIO and the content type.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String suffix = dot < 0 ? "png" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        return "jpg".equals(suffix) ? "jpeg" : suffix;
    }

    private static BufferedImage scale(BufferedImage image, int width, int height) {
        // Images with alpha are drawn onto an ARGB canvas so the transparency is kept; the rest
        // use RGB.
        int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage scaled = new BufferedImage(width, height, type);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    private static byte[] write(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer exists for the format, and that is raised as
        // an IOException.
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("cannot write images as " + format);
        }
        return out.toByteArray();
    }

    private static String disposition(String filename) throws IOException {
        // The filename* form carries UTF-8 text in percent-encoding. URLEncoder turns a space into
        // "+", which is replaced by %20, while a literal "+" is already %2B. So "my report.pdf" is
        // sent as my%20report.pdf.
        return "attachment; filename*=UTF-8''" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
    }

    private static void send(HttpServletResponse res, String contentType, byte[] bytes) throws IOException {
        res.setContentType(contentType);
        // The length is taken from the whole array before writing, so the declared size matches
        // the body.
        res.setContentLength(bytes.length);
        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
    }
}
