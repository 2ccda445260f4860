package com.fr.decision.webservice.v10.register.attach;

import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Keeps uploaded licence files (of the platform or of a plug-in) in the work folder's
 * {@code attach/register} folder under a new id, until the licence is handed in by that id.
 */
public class RegisterAttachService {

    private static final String FOLDER = "attach" + File.separator + "register";

    /**
     * Ids handed out by store are 32 lowercase hex digits. Anything else, such as a name holding a
     * path separator or a dot, is refused before any file is touched.
     */
    private static final Pattern ID = Pattern.compile("[0-9a-f]{32}");

    private static final RegisterAttachService INSTANCE = new RegisterAttachService();

    public static RegisterAttachService getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the uploaded licence file and answers with its id and name. Width and height belong to
     * the upload widget's image uploads and mean nothing for a licence file.
     */
    public void uploadLic(HttpServletRequest req, HttpServletResponse res, int width, int height, String fileName) throws Exception {
        writeAttach(res, store(readUpload(req)), fileName);
    }

    /**
     * Keeps an uploaded plug-in licence file, as {@link #uploadLic}.
     */
    public void uploadPluginLic(HttpServletRequest req, HttpServletResponse res, int width, int height, String fileName) throws Exception {
        writeAttach(res, store(readUpload(req)), fileName);
    }

    /**
     * The content of the licence file kept under the id, which is then let go; null when no file
     * is kept under it.
     */
    public byte[] takeLic(String id) throws IOException {
        // A null or wrongly shaped id gives null, the same answer as an id with no file kept.
        if (id == null || !ID.matcher(id).matches()) {
            return null;
        }
        File file = new File(folder(), id);
        if (!file.isFile()) {
            return null;
        }
        // The content is read before the file is deleted, so each id yields its content once. A
        // failed delete is only logged, the content is still returned, and the same id can then be
        // taken again.
        byte[] content = Files.readAllBytes(file.toPath());
        if (!file.delete()) {
            FineLoggerFactory.getLogger().warn("uploaded licence {} cannot be removed", id);
        }
        return content;
    }

    /**
     * The file of a multipart upload, else the request body itself.
     */
    private byte[] readUpload(HttpServletRequest req) throws IOException, ServletException {
        String contentType = req.getContentType();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            Collection<Part> parts = req.getParts();
            for (Part part : parts) {
                // The first part with a file name wins, and plain form fields are skipped. A
                // multipart request with no file part falls through to reading the body.
                if (part.getSubmittedFileName() != null) {
                    return read(part.getInputStream());
                }
            }
        }
        return read(req.getInputStream());
    }

    private byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends only at -1. The stream is closed even when a read fails.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private String store(byte[] content) throws IOException {
        // A UUID string is 36 characters with four dashes, so 32 hex digits remain, matching ID.
        String id = UUID.randomUUID().toString().replace("-", "");
        File folder = folder();
        // mkdirs returns false when the folder already exists, so its result is not checked. If
        // the folder cannot be made, Files.write throws.
        folder.mkdirs();
        Files.write(new File(folder, id).toPath(), content);
        return id;
    }

    private void writeAttach(HttpServletResponse res, String id, String fileName) throws IOException {
        Map<String, Object> attach = new LinkedHashMap<String, Object>();
        attach.put("id", id);
        // The caller's file name is echoed as given, while the stored file is named only by the
        // id.
        attach.put("fileName", fileName);
        res.setContentType("application/json;charset=UTF-8");
        res.getWriter().write(new ObjectMapper().writeValueAsString(attach));
        res.getWriter().flush();
    }

    private File folder() {
        // The work folder is resolved on every call, so it follows the current work context.
        return new File(WorkContext.getCurrent().getPath(), FOLDER);
    }
}
