/*
 * Checks RegisterService with no licence installed, in a fresh decision.home that holds one plugin
 * descriptor with a price. The tests expect the unregistered status 0 with a none result, no
 * supported functions or packages, and that paid plugin listed as unregistered. The exports must
 * write register and project data into the response. Licence uploads, cloud connections, the
 * dongle, the captcha and licence removal are all refused. upload() posts bytes through
 * RegisterAttachService and returns the attachment id. uploadRegisterLic and uploadPluginLic then
 * consume that id.
 */
package com.fr.decision.webservice.v10.register;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.register.PluginRegisterInfoBean;
import com.fr.decision.webservice.bean.register.RegisterBean;
import com.fr.decision.webservice.bean.register.RegisterGenericBean;
import com.fr.decision.webservice.bean.register.result.RegisterResultNoneBean;
import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.decision.webservice.exception.captcha.licmigrate.LicUnregisteredException;
import com.fr.decision.webservice.v10.register.attach.RegisterAttachService;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The register jobs with no licence installed: the unregistered state, and every licence handed
 * in, cloud connection and dongle refused with the code's own reasons.
 */
public class RegisterServiceTest {

    /**
     * A single service instance is shared by every test in the class.
     */
    private static final RegisterService SERVICE = RegisterService.getInstance();

    @BeforeClass
    public static void home() throws Exception {
        // The plugin descriptor is written under plugins/paid of this home. Its price of 10 is why
        // it is expected among the plugins that need registering.
        File home = Files.createTempDirectory("register").toFile();
        System.setProperty("decision.home", home.getPath());
        File plugin = new File(home, "plugins/paid");
        plugin.mkdirs();
        Files.write(new File(plugin, "plugin.xml").toPath(),
                "<plugin><id>com.test.paid</id><name>Paid</name><version>1.0</version><price>10</price></plugin>".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void info() throws Exception {
        RegisterGenericBean<RegisterBean> info = SERVICE.getRegisterInfo();
        // Status 0 together with a RegisterResultNoneBean is what the tests expect when no licence
        // is installed.
        assertEquals(0, info.getData().getRegisterStatus().getStatus());
        assertTrue(info.getData().getRegisterStatus().getRegisterResult() instanceof RegisterResultNoneBean);
        assertFalse(info.getData().getRegisterConfig().getLocalMachineCode().isEmpty());
        // The bean is wrapped in Response.ok and serialized with Jackson, and the status must
        // appear in the JSON as "status":0.
        assertTrue(new ObjectMapper().writeValueAsString(Response.ok(info)).contains("\"status\":0"));
    }

    @Test
    public void functionsAndPlugins() throws Exception {
        assertTrue(SERVICE.getSupportedFunctions().isEmpty());
        assertTrue(SERVICE.getSupportedPluginPackages().get("plugins").isEmpty());
        assertTrue(SERVICE.getSupportedPluginPackages().get("pluginPackages").isEmpty());
        // Page 1 with up to 10 items. Only the paid plugin is present, so the count of
        // unregistered plugins is 1 and it is the first item.
        Map<String, Object> plugins = SERVICE.getPluginRegisterInfo(1, 10);
        assertEquals(1, plugins.get("unRegisterCount"));
        PluginRegisterInfoBean paid = (PluginRegisterInfoBean) ((List<?>) plugins.get("items")).get(0);
        assertEquals("com.test.paid", paid.getId());
        assertEquals(PluginRegisterInfoBean.REGISTER_FAILED, paid.getStatus());
    }

    @Test
    public void exports() throws Exception {
        // Each export gets a new response, so each content check sees only that call's output.
        MockHttpServletResponse res = new MockHttpServletResponse();
        SERVICE.exportRegisterInfo(new MockHttpServletRequest(), res);
        assertTrue(res.getContentAsString().contains("localMachineCode"));
        res = new MockHttpServletResponse();
        SERVICE.registerLicenseInfo(new MockHttpServletRequest(), res);
        assertTrue(res.getContentAsString().contains("\"status\":0"));
        res = new MockHttpServletResponse();
        SERVICE.exportProjectContents(new MockHttpServletRequest(), res);
        // The project contents export must list the plugin descriptor written in home().
        assertTrue(res.getContentAsString().contains("plugins/paid/plugin.xml"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void licenceFilesRefused() throws Exception {
        String id = upload();
        // The uploaded bytes are not a licence. The call fails with the refusal reason, and its
        // "failedReasons" list starts with sign 11.
        RegisterGenericBean<Map<String, Object>> result = SERVICE.uploadRegisterLic(new MockHttpServletRequest(), new MockHttpServletResponse(), id);
        assertFalse(result.isSuccess());
        assertEquals("Dec-Register_Lic_Refused", result.getReason());
        List<RegisterLocalPairInfo> reasons = (List<RegisterLocalPairInfo>) result.getData().get("failedReasons");
        assertEquals(11, reasons.get(0).getSign());
        // Handing in the same id a second time reports the file as not found, so the first attempt
        // used up the uploaded file.
        assertEquals("Dec-Register_Lic_File_Not_Found",
                SERVICE.uploadRegisterLic(new MockHttpServletRequest(), new MockHttpServletResponse(), id).getReason());
        // A new upload is needed for the plugin licence. It is refused for the paid plugin's id
        // and version.
        Map<String, Object> plugin = SERVICE.uploadPluginLic(upload(), "com.test.paid", "1.0");
        assertEquals(false, plugin.get("success"));
        assertEquals("Dec-Plugin_Lic_Refused", plugin.get("reason"));
    }

    @Test
    public void cloudAndDongleRefused() throws Exception {
        // Both the public and the private cloud connection are refused with the same reason, and
        // each disconnect reports no success.
        assertEquals("Dec-Register_Cloud_Connect_Refused", SERVICE.connectPublicCloudServer("key", "secret").getReason());
        assertEquals(false, SERVICE.disconnectPublicCloudServer().get("success"));
        assertEquals("Dec-Register_Cloud_Connect_Refused", SERVICE.connectPrivateCloudServer("http://localhost:1").getReason());
        assertEquals(false, SERVICE.disconnectPrivateCloudServer().get("success"));
        assertFalse(SERVICE.validateDongleLic().getData());
        assertEquals("No dongle was found.", SERVICE.connectDongleLic().getReason());
        // After all these refusals the register config type is still 0.
        assertEquals(0, SERVICE.getRegisterInfo().getData().getRegisterConfig().getType());
    }

    @Test
    public void removalWithoutLicence() throws Exception {
        try {
            SERVICE.generateRandomCaptcha();
            fail("a captcha without a licence");
        } catch (LicUnregisteredException expected) {
            // A captcha cannot be generated without a licence, and the exception carries code
            // "21300083".
            assertEquals("21300083", expected.errorCode());
        }
        // Removing a licence returns the same code in its result instead of throwing.
        assertEquals("21300083", SERVICE.removeLicense(1, "000000").getErrorCode());
    }

    private static String upload() throws Exception {
        // A POST whose body is plain text, sent through the attach service with the file name
        // "a.lic".
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/v10/register/attach/upload");
        req.setContent("not a licence".getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse res = new MockHttpServletResponse();
        RegisterAttachService.getInstance().uploadLic(req, res, 0, 0, "a.lic");
        // The response JSON carries the attachment id under "id".
        return new ObjectMapper().readTree(res.getContentAsString()).get("id").asText();
    }
}
