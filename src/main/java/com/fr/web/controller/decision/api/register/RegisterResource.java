/*
 * Serves the registration and license endpoints under /{version}/register as a Spring MVC
 * controller with no fields of its own. Each handler hands its work to RegisterService or
 * RegisterAttachService. Most wrap the service result in Response.ok, removeLicense returns the
 * service's Response as it is, and the void handlers leave the servlet response to be written by
 * the service. Reads cover the product license, plugin registrations, supported functions and
 * plugin packages. Writes cover license and plugin license uploads, public and private cloud
 * connection, dongle checks, a captcha text and license removal.
 */
package com.fr.web.controller.decision.api.register;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionConfigChecker;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.register.RegisterBean;
import com.fr.decision.webservice.bean.register.RegisterGenericBean;
import com.fr.decision.webservice.exception.captcha.licmigrate.LicMigrateEnterCaptchaException;
import com.fr.decision.webservice.exception.captcha.licmigrate.LicMigrateToolException;
import com.fr.decision.webservice.exception.captcha.licmigrate.LicUnregisteredException;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.decision.webservice.v10.register.RegisterService;
import com.fr.decision.webservice.v10.register.attach.RegisterAttachService;
import com.fr.locale.InterProviderFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller
@VisitRefer(refer = "decision-management-register")
@RequestMapping("/{version}/register")
public class RegisterResource {
    /**
     * 查询本产品版本和授权码
     *
     * @param req     请求体
     * @param res     响应体
     * @param version 版本号
     * @return response
     * @throws Exception 异常
     */
    @RequestMapping(value = "/info", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @ResponseBody
    public Response getRegisterInfo(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        RegisterGenericBean<RegisterBean> registerInfo = RegisterService.getInstance().getRegisterInfo();
        return Response.ok(registerInfo);
    }

    /**
     * page and count are required ints passed straight through with no range check here, so
     * handling of a zero or negative page is left to getPluginRegisterInfo.
     */
    @RequestMapping(value = "/info/plugins", method = RequestMethod.GET)
    @ResponseBody
    public Response getPluginRegisterInfo(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                          @RequestParam("page") int page,
                                          @RequestParam("count") int count) throws Exception {
        return Response.ok(RegisterService.getInstance().getPluginRegisterInfo(page, count));
    }

    @RequestMapping(value = "/info/function", method = RequestMethod.GET)
    @ResponseBody
    public Response getFunctionDetailList(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Returns the getSupportedFunctions result whole, with no paging, unlike the plugin
        // listing above.
        return Response.ok(RegisterService.getInstance().getSupportedFunctions());
    }

    @RequestMapping(value = "/info/function/plugin", method = RequestMethod.GET)
    @ResponseBody
    public Response getPluginPackages(HttpServletRequest request, HttpServletResponse response, @PathVariable("version") String version) throws Exception {
        // Differs from /info/function only in the service call: it returns the supported plugin
        // packages instead of the supported functions.
        return Response.ok(RegisterService.getInstance().getSupportedPluginPackages());
    }

    /**
     * 导出授权文件
     *
     * @param req     请求体
     * @param res     响应体
     * @param version 版本号
     */
    @RequestMapping(value = "/info/exportation", method = RequestMethod.GET)
    @ResponseBody
    public void exportRegisterInfo(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // The method is void even though it carries @ResponseBody, so no return value becomes the
        // body; the export is written by the service through res.
        RegisterService.getInstance().exportRegisterInfo(req, res);
    }

    @RequestMapping(value = "/info/license", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionConfigChecker
    public void getLicenseInfo(HttpServletRequest req, HttpServletResponse res) throws Exception {
        RegisterService.getInstance().registerLicenseInfo(req, res);
    }

    /**
     * Has the same shape as getLicenseInfo, with the servlet response filled by
     * exportProjectContents.
     */
    @RequestMapping(value = "/info/project/contents", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionConfigChecker
    public void getProjectContents(HttpServletRequest req, HttpServletResponse res) throws Exception {
        RegisterService.getInstance().exportProjectContents(req, res);
    }

    /**
     * 上传授权文件
     *
     * @param req      请求体
     * @param res      响应体
     * @param version  版本号
     * @param width    宽度
     * @param height   高度
     * @param fileName 文件名
     * @throws Exception 异常
     */
    @RequestMapping(value = "/attach/upload", method = RequestMethod.POST)
    @ResponseBody
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void uploadAttachLic(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                @RequestParam("width") int width,
                                @RequestParam("height") int height,
                                @RequestParam("filename") String fileName
    ) throws Exception {
        // width, height and filename are all required query parameters and are forwarded unchanged
        // together with req and res. Nothing is returned here, so any answer has to be written
        // through res.
        RegisterAttachService.getInstance().uploadLic(req, res, width, height, fileName);
    }

    /**
     * Has the same contract as uploadAttachLic but is routed to uploadPluginLic on the attach
     * service.
     */
    @RequestMapping(value = "/plugin/attach/upload", method = RequestMethod.POST)
    @ResponseBody
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void uploadAttachPluginLic(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                      @RequestParam("width") int width,
                                      @RequestParam("height") int height,
                                      @RequestParam("filename") String fileName
    ) throws Exception {
        RegisterAttachService.getInstance().uploadPluginLic(req, res, width, height, fileName);
    }

    /**
     * 上传激活文件
     *
     * @param req     请求体
     * @param res     响应体
     * @param version 版本号
     * @param id      标识
     * @return response
     * @throws Exception 异常
     */
    @RequestMapping(value = "/license/upload", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Register_Info", item = "Dec-Upload_Lic_File", operate = "Dec-Log_Update")
    public Response uploadRegisterLic(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestParam("id") String id) throws Exception {
        // id is required, and the service receives the raw request and response along with it.
        // Whatever the service reports inside the bean still goes out as an ok response; only a
        // thrown exception escapes this method.
        RegisterGenericBean<Map<String, Object>> result = RegisterService.getInstance().uploadRegisterLic(req, res, id);
        return Response.ok(result);
    }

    /**
     * Unlike uploadRegisterLic, only the id, pluginId and pluginVersion strings reach the service,
     * not the servlet objects, and the result is a plain map rather than a RegisterGenericBean.
     */
    @RequestMapping(value = "/plugin/license/upload", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Register_Info", item = "Dec-Plugin_Register", operate = "Dec-Log_Update")
    public Response uploadPluginLic(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                    @RequestParam("id") String id,
                                    @RequestParam("pluginId") String pluginId,
                                    @RequestParam("pluginVersion") String pluginVersion
    ) throws Exception {
        Map<String, Object> result = RegisterService.getInstance().uploadPluginLic(id, pluginId, pluginVersion);
        return Response.ok(result);
    }

    /**
     * Unlike the other logged endpoints here, its log annotation sets recordParam to false; the
     * parameters of this request are the appKey and appSecretKey pair, both required.
     */
    @RequestMapping(value = "/public/cloud", method = RequestMethod.POST)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Register_Info", item = "Dec-Public_Cloud_Auth", operate = "Dec-Log_Update", recordParam = false)
    public Response connectPublicCloudServer(HttpServletRequest req, HttpServletResponse res,
                                             @PathVariable("version") String version,
                                             @RequestParam("appKey") String appKey,
                                             @RequestParam("appSecretKey") String appSecretKey) throws Exception {
        RegisterGenericBean<Map<String, Object>> result = RegisterService.getInstance().connectPublicCloudServer(appKey, appSecretKey);
        return Response.ok(result);
    }

    /**
     * Needs nothing beyond the path, and the disconnect result map goes back unchanged inside
     * Response.ok.
     */
    @RequestMapping(value = "/public/cloud/disconnection", method = RequestMethod.POST)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Register_Info", item = "Dec-Public_Cloud_Auth", operate = "Dec-Log_Update")
    public Response disconnectPublicCloudServer(HttpServletRequest req, HttpServletResponse res,
                                                @PathVariable("version") String version) throws Exception {
        Map<String, Object> result = RegisterService.getInstance().disconnectPublicCloudServer();
        return Response.ok(result);
    }

    /**
     * serverURL is required and is passed to connectPrivateCloudServer without any check here.
     */
    @RequestMapping(value = "/private/cloud", method = RequestMethod.POST)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Register_Info", item = "Dec-Private_Cloud_Auth", operate = "Dec-Log_Update")
    public Response connectPrivateCloudServer(HttpServletRequest req, HttpServletResponse res,
                                              @PathVariable("version") String version, @RequestParam("serverURL") String serverURL) throws Exception {
        RegisterGenericBean<Map<String, Object>> result = RegisterService.getInstance().connectPrivateCloudServer(serverURL);
        return Response.ok(result);
    }

    @RequestMapping(value = "/private/cloud/disconnection", method = RequestMethod.POST)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Register_Info", item = "Dec-Private_Cloud_Auth", operate = "Dec-Log_Update")
    public Response disconnectPrivateCloudServer(HttpServletRequest req, HttpServletResponse res,
                                                 @PathVariable("version") String version) throws Exception {
        Map<String, Object> result = RegisterService.getInstance().disconnectPrivateCloudServer();
        return Response.ok(result);
    }

    /**
     * Neither this mapping nor the connect mapping below sets a method, so Spring matches any HTTP
     * method on these two paths.
     */
    @RequestMapping(value = "/license/dongle/validate")
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Register_Info", item = "Dec-License_Dongle_Validate", operate = "Dec-Log_Update")
    public Response validateDongleLicense(HttpServletRequest req, HttpServletResponse res,
                                          @PathVariable("version") String version) throws Exception {
        // The Boolean verdict arrives wrapped in a RegisterGenericBean and is returned unchanged
        // inside Response.ok.
        RegisterGenericBean<Boolean> result = RegisterService.getInstance().validateDongleLic();
        return Response.ok(result);
    }

    @RequestMapping(value = "/license/dongle/connect")
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Register_Info", item = "Dec-License_Dongle_Connection", operate = "Dec-Log_Update")
    public Response connectDongleLicense(HttpServletRequest req, HttpServletResponse res,
                                         @PathVariable("version") String version) throws Exception {
        RegisterGenericBean<Map<String, Object>> result = RegisterService.getInstance().connectDongleLic();
        return Response.ok(result);
    }

    @RequestMapping(value = "/remove/captcha", method = RequestMethod.GET)
    @ResponseBody
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @DecisionConfigChecker
    public Response generateRandomCaptcha() throws Exception {
        // The raw captcha is not returned on its own. It fills the single argument of the
        // localized Dec-Lic_Migration_Captcha text, and that formatted sentence becomes the body.
        String captcha = RegisterService.getInstance().generateRandomCaptcha();
        return Response.ok(InterProviderFactory.getProvider().getLocText("Dec-Lic_Migration_Captcha", new String[]{captcha}));
    }

    @RequestMapping(value = "/remove", method = RequestMethod.GET)
    @LoginStatusChecker(required = false)
    @VisitRefer(required = false)
    @ResponseBody
    public Response removeLicenseCheck(HttpServletRequest req, HttpServletResponse res) {
        // When isEmpty reports the verify parameter empty, the migration-tool error is returned
        // before the license is looked at.
        if (StringUtils.isEmpty(req.getParameter("verify"))) {
            LicMigrateToolException licMigrateToolException = new LicMigrateToolException();
            return Response.error(licMigrateToolException.errorCode(), licMigrateToolException.getMessage());
        }
        // Every branch of this method returns Response.error, and only the error code differs. A
        // license that is neither on trial nor temporary gets the enter-captcha error. A trial or
        // temporary license gets the unregistered error; for example, verify=1 with isOnTrial true
        // gives the unregistered error.
        License license = FRCoreContext.getLicense();
        if (!license.isOnTrial() && !license.isTemp()) {
            LicMigrateEnterCaptchaException licMigrateEnterCaptchaException = new LicMigrateEnterCaptchaException();
            return Response.error(licMigrateEnterCaptchaException.errorCode(), licMigrateEnterCaptchaException.getMessage());
        } else {
            LicUnregisteredException licUnregisteredException = new LicUnregisteredException();
            return Response.error(licUnregisteredException.errorCode(), licUnregisteredException.getMessage());
        }
    }

    /**
     * count and captcha are required, and a non-numeric count fails binding before the service is
     * called.
     */
    @RequestMapping(value = "/remove", method = RequestMethod.POST)
    @LoginStatusChecker(required = false)
    @VisitRefer(required = false)
    @ResponseBody
    public Response removeLicense(HttpServletRequest req, HttpServletResponse res,
                                  @RequestParam("count") int count,
                                  @RequestParam("captcha") String captcha) throws Exception {
        // The service's Response is returned directly, so success or error is decided by
        // removeLicense and not wrapped here.
        return RegisterService.getInstance().removeLicense(count, captcha);
    }
}
