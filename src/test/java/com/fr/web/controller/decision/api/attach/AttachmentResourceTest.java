/*
 * Calls AttachmentResource directly with Spring mock requests and responses, so no servlet
 * container is involved. Each test uploads through upload, which reads the new attachment id from
 * the JSON reply. Later download, show and remove calls pass that id back. decision.home points at
 * a fresh temporary directory before any test runs.
 */
package com.fr.web.controller.decision.api.attach;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.cache.AttachmentSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The attachment jobs through the resource: upload, image with and without cache, download,
 * removal; the bytes are kept in a temporary work folder.
 */
public class AttachmentResourceTest {

    private final AttachmentResource resource = new AttachmentResource();

    @BeforeClass
    public static void home() throws Exception {
        // Runs before JUnit constructs any test instance, so the property is already set when the
        // resource field is created.
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
    }

    @Test
    public void aFileIsUploadedDownloadedAndRemoved() throws Exception {
        byte[] text = "hello".getBytes(StandardCharsets.UTF_8);
        String id = upload(new MockMultipartFile("file", "a.txt", "text/plain", text), 0, 0, "a.txt");
        MockHttpServletResponse res = new MockHttpServletResponse();
        resource.downloadAttach(new MockHttpServletRequest(), res, "v10", new String[]{id});
        assertArrayEquals(text, res.getContentAsByteArray());
        // The filename*=UTF-8'' form is the RFC 5987 encoding for a file name in
        // Content-Disposition.
        assertEquals("attachment; filename*=UTF-8''a.txt", res.getHeader("Content-Disposition"));
        resource.removeAttach(new MockHttpServletRequest(), new MockHttpServletResponse(), "v10", id);
        // Once removed, the lookup by id is expected to give null.
        assertNull(AttachmentSource.getAttachment(id));
    }

    @Test
    public void anImageIsScaledAndShownWithAndWithoutCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40×20 PNG. The upload asks for 10×5, a quarter of each side, so the shown image
        // is expected to be 10 pixels wide.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        String id = upload(new MockMultipartFile("file", "logo.png", "image/png", png.toByteArray()), 10, 5, "logo.png");

        MockHttpServletResponse shown = new MockHttpServletResponse();
        resource.showImage(new MockHttpServletRequest(), shown, "v10", id, false, null);
        assertEquals("image/png", shown.getContentType());
        assertEquals(10, ImageIO.read(new ByteArrayInputStream(shown.getContentAsByteArray())).getWidth());

        MockHttpServletResponse cached = new MockHttpServletResponse();
        resource.showImageWithCache(new MockHttpServletRequest(), cached, "v10", id);
        // The cached path is expected to return a body of the same length as the uncached one.
        assertEquals(shown.getContentAsByteArray().length, cached.getContentAsByteArray().length);
        MockHttpServletRequest again = new MockHttpServletRequest();
        // Sending the ETag back in If-None-Match is expected to produce a 304 Not Modified reply.
        again.addHeader("If-None-Match", cached.getHeader("ETag"));
        MockHttpServletResponse notModified = new MockHttpServletResponse();
        resource.showImageWithCache(again, notModified, "v10", id);
        assertEquals(304, notModified.getStatus());
    }

    @Test
    public void aBrokenImageIsRefusedWithTheFailurePage() throws Exception {
        MockMultipartHttpServletRequest req = new MockMultipartHttpServletRequest();
        // Three bytes are not a readable PNG, so the upload is expected to end with status 400
        // rather than store the file.
        req.addFile(new MockMultipartFile("file", "bad.png", "image/png", new byte[]{1, 2, 3}));
        MockHttpServletResponse res = new MockHttpServletResponse();
        resource.uploadAttach(req, res, "v10", 0, 0, "bad.png");
        assertEquals(400, res.getStatus());
    }

    private String upload(MockMultipartFile file, int width, int height, String name) throws Exception {
        MockMultipartHttpServletRequest req = new MockMultipartHttpServletRequest();
        req.addFile(file);
        MockHttpServletResponse res = new MockHttpServletResponse();
        resource.uploadAttach(req, res, "v10", width, height, name);
        // The reply body is a JSON object, and its "id" entry is the key used by every later call.
        return (String) new ObjectMapper().readValue(res.getContentAsString(), Map.class).get("id");
    }
}
