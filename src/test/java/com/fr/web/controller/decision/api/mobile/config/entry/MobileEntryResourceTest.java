/*
 * Drives the mobile entry settings endpoints through MockMvc as the logged-in admin. Every request
 * goes through call, which adds the Bearer header and the XMLHttpRequest header, and send adds a
 * JSON body on top. Images come from upload, which posts a small PNG to the attachment endpoint
 * with the token as a cookie and returns the attachment id. The tests then read results back over
 * HTTP, from MobileConfig, and from the work resource store to check that images are stored, kept
 * or removed along with the settings that use them.
 */
package com.fr.web.controller.decision.api.mobile.config.entry;

import com.fr.cache.AttachmentSource;
import com.fr.decision.config.mobile.MobileConfig;
import com.fr.decision.fun.mobile.MobileJsBundleHandler;
import com.fr.decision.webservice.v10.mobile.directory.MobileT9DirectoryProvider;
import com.fr.decision.webservice.v10.mobile.plugin.DirectoryJsBundleFilter;
import com.fr.web.controller.decision.api.login.Logins;
import com.fr.workspace.WorkContext;
import com.jayway.jsonpath.JsonPath;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The mobile entry settings over HTTP with the admin logged in: entry config, styles and T9
 * settings (and the directory bundle filter), banners with images, custom icons.
 */
public class MobileEntryResourceTest {

    private static final String URL = "/v10/mobile/config/entry";

    private static MockMvc mvc;

    private static String token;

    @BeforeClass
    public static void start() throws Exception {
        // Always a new home, so the banners and icons start empty.
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        mvc = Logins.server();
        token = Logins.adminBearer(mvc);
    }

    @Test
    public void entryConfigStylesAndT9Settings() throws Exception {
        // T9 is the only entry style offered.
        call(get(URL + "/style")).andExpect(jsonPath("$.data[*].id", is(Arrays.asList("T9"))));
        // Before any T9 settings are saved the style settings are empty.
        call(get(URL)).andExpect(jsonPath("$.data.styleId").value("T9")).andExpect(jsonPath("$.data.styleSettings").isEmpty());
        send(post(URL + "/style/t9/settings"), "{\"modifyDefaultStyle\":true,\"columnCount\":3,\"iconWidth\":40,"
                + "\"iconHeight\":30,\"fontSize\":14,\"fontColor\":\"#ff0000\",\"bold\":true}").andExpect(jsonPath("$.data").value("success"));
        call(get(URL + "/style/t9/settings")).andExpect(jsonPath("$.data.columnCount").value(3)).andExpect(jsonPath("$.data.iconHeight").value(30));
        // Once the entry config names T9, its saved settings come back in another shape: iconWidth
        // 40 appears as firstDirectory.iconSize.width.
        send(post(URL), "{\"styleId\":\"T9\",\"emptyDirVisible\":true}").andExpect(jsonPath("$.data").value("success"));
        call(get(URL)).andExpect(jsonPath("$.data.emptyDirVisible").value(true))
                .andExpect(jsonPath("$.data.styleSettings.firstDirectory.iconSize.width").value(40))
                .andExpect(jsonPath("$.data.styleSettings.firstDirectory.fontColor").value("#ff0000"));
        // An unknown style id is refused with an error code in the body.
        send(post(URL), "{\"styleId\":\"nope\"}").andExpect(jsonPath("$.errorCode").exists());
        // A column count of 0 is refused, and the read after it shows the stored 3 kept.
        send(post(URL + "/style/t9/settings"), "{\"columnCount\":0,\"iconWidth\":1,\"iconHeight\":1,\"fontSize\":1}")
                .andExpect(jsonPath("$.errorCode").exists());
        call(get(URL + "/style/t9/settings")).andExpect(jsonPath("$.data.columnCount").value(3));
        assertEquals("T9", MobileConfig.getInstance().getSelectedEntryStyle());

        DirectoryJsBundleFilter filter = new DirectoryJsBundleFilter();
        assertTrue(filter.accept(new MobileT9DirectoryProvider()));
        // A handler that only reports the name "T9" is refused, while the T9 directory provider is
        // taken.
        assertFalse(filter.accept(new MobileJsBundleHandler() {
            @Override
            public String name() {
                return "T9";
            }
        }));
    }

    @Test
    public void bannersKeepTheirOrderAndTheirImages() throws Exception {
        // Four images: three for banners A to C, and b2 to replace B's image later.
        String a = upload(), b = upload(), c = upload(), b2 = upload();
        for (String[] banner : new String[][]{{"A", a}, {"B", b}, {"C", c}}) {
            send(post(URL + "/banner"), "{\"name\":\"" + banner[0] + "\",\"imageId\":\"" + banner[1] + "\"}");
        }
        // A banner whose image id is unknown is refused and not added, as the list of three shows.
        send(post(URL + "/banner"), "{\"name\":\"D\",\"imageId\":\"nothing\"}").andExpect(jsonPath("$.errorCode").exists());
        String body = call(get(URL + "/banner")).andExpect(jsonPath("$.data[*].name", is(Arrays.asList("A", "B", "C"))))
                .andReturn().getResponse().getContentAsString();
        // Banner ids in list order, used below to update and delete by id.
        List<String> ids = JsonPath.read(body, "$.data[*].id");
        // Each banner's image is copied into the work resources under mobile/banner by its
        // attachment id.
        assertTrue(WorkContext.getWorkResource().exist("mobile/banner/" + b));

        send(put(URL + "/banner/" + ids.get(1)), "{\"name\":\"B2\",\"imageId\":\"" + b2 + "\"}");
        // An update without an imageId keeps the old image, so C2 still shows c.
        send(put(URL + "/banner/" + ids.get(2)), "{\"name\":\"C2\"}");
        call(delete(URL + "/banner/" + ids.get(0)));
        call(get(URL + "/banner")).andExpect(jsonPath("$.data[*].name", is(Arrays.asList("B2", "C2"))))
                .andExpect(jsonPath("$.data[*].imageId", is(Arrays.asList(b2, c))));
        // Replacing B's image removes the old attachment and its stored file; deleting banner A
        // removes its attachment too.
        assertNull(AttachmentSource.getAttachment(b));
        assertFalse(WorkContext.getWorkResource().exist("mobile/banner/" + b));
        assertNull(AttachmentSource.getAttachment(a));
        assertTrue(WorkContext.getWorkResource().exist("mobile/banner/" + b2));
    }

    @Test
    public void customIconsAreAddedOnceAndRemovedWithTheirImage() throws Exception {
        String one = upload(), two = upload(), other = upload();
        // The id given twice is added once.
        send(post(URL + "/icon"), "[\"" + one + "\",\"" + two + "\",\"" + one + "\"]");
        // A list with an unknown id is refused as a whole: "other" is not added, as the list read
        // next shows.
        send(post(URL + "/icon"), "[\"" + other + "\",\"nothing\"]").andExpect(jsonPath("$.errorCode").exists());
        call(get(URL + "/icon/list/custom")).andExpect(jsonPath("$.data", is(Arrays.asList(one, two))));
        assertTrue(WorkContext.getWorkResource().exist("mobile/custom_icon/" + one));

        // Deleting an icon answers with the icons left and removes its attachment and stored file.
        call(delete(URL + "/icon/" + one)).andExpect(jsonPath("$.data", is(Arrays.asList(two))));
        assertNull(AttachmentSource.getAttachment(one));
        assertFalse(WorkContext.getWorkResource().exist("mobile/custom_icon/" + one));
        // Deleting an id that is not a custom icon leaves the list and that attachment alone.
        call(delete(URL + "/icon/" + other)).andExpect(jsonPath("$.data", is(Arrays.asList(two))));
        assertNotNull(AttachmentSource.getAttachment(other));
        assertEquals(Arrays.asList(two), MobileConfig.getInstance().getCustomIcons());
    }

    private static ResultActions call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.header("Authorization", token).header("X-Requested-With", "XMLHttpRequest"));
    }

    private static ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        return call(request.contentType(MediaType.APPLICATION_JSON).content(json));
    }

    private static String upload() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The attachment endpoint gets the token from the fine_auth_token cookie, without the
        // "Bearer " prefix; the 8 by 8 PNG is enough for an image upload.
        String body = mvc.perform(multipart("/v10/attach/upload").file(new MockMultipartFile("file", "i.png", "image/png", png.toByteArray()))
                .param("width", "0").param("height", "0").param("filename", "i.png").cookie(new Cookie("fine_auth_token", token.substring("Bearer ".length()))))
                .andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.id");
    }
}
