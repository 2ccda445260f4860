package com.fr.web.controller.decision.api.plugin;

import com.fr.config.MarketConfig;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.plugin.PluginStoreLoginInfoBean;
import com.fr.decision.webservice.v10.bbs.FinePassportService;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.decision.webservice.v10.plugin.PluginStoreService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller
@VisitRefer(refer = "decision-management-plugin")
@RequestMapping(value = "/{version}/plugin/store")
@LoginStatusChecker(tokenResource = TokenResource.COOKIE)
public class PluginStoreResource {

    /**
     * 初始化插件商店
     * @param req req
     * @param res res
     * @param version version
     * @return 获取结果
     * @throws Exception Exception
     */
    @RequestMapping(value = "/init", method = RequestMethod.GET, produces = "text/html")
    @ResponseBody
    public String initPluginStore(HttpServletRequest req, HttpServletResponse res,
                                  @PathVariable("version") String version)
            throws Exception {
        // This returns raw HTML text via produces = "text/html", not a Response JSON wrapper.
        // Changing the return type would change what the client receives.
        return PluginStoreService.getInstance().initPluginStore(req, res);
    }

    /**
     * 更新插件商店
     * @param req req
     * @param res res
     * @param version version
     * @return 更新结果
     * @throws Exception Exception
     */
    @RequestMapping(value = "/update", method = RequestMethod.POST)
    @ResponseBody
    public Response updatePluginStore(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable("version") String version)
            throws Exception {
        return PluginStoreService.getInstance().updatePluginStore(req, res);
    }

    /**
     * 获取插件商店项目信息
     * @param req req
     * @param res res
     * @param version version
     * @return 项目信息
     * @throws Exception Exception
     */
    @RequestMapping(value = "/project", method = RequestMethod.GET)
    @ResponseBody
    public Response getProjectInfo(HttpServletRequest req, HttpServletResponse res,
                                   @PathVariable("version") String version)
            throws Exception {
        return PluginStoreService.getInstance().getProjectInfo();
    }

    /**
     * 登录插件商店
     * @param req req
     * @param res res
     * @param version version
     * @param storeLoginInfo storeLoginInfo
     * @return 登录结果
     * @throws Exception Exception
     */
    @RequestMapping(value = "/login", method = RequestMethod.POST)
    @ResponseBody
    public Response loginPluginStore(HttpServletRequest req, HttpServletResponse res,
                                     @PathVariable("version") String version,
                                     @RequestBody PluginStoreLoginInfoBean storeLoginInfo)
            throws Exception {
        return PluginStoreService.getInstance().loginPluginStore(req, res, storeLoginInfo);
    }

    /**
     * 获取bbs/商店登录信息
     * @param req req
     * @param res res
     * @param version version
     * @return 用户名
     * @throws Exception Exception
     */
    @RequestMapping(value = "/login", method = RequestMethod.GET)
    @ResponseBody
    public Response getLoginInfo(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable("version") String version)
            throws Exception {
        // The bbs username is read directly from MarketConfig rather than through
        // PluginStoreService. It reflects whatever is stored there, including after
        // clearLoginInfo.
        return Response.ok(MarketConfig.getInstance().getBbsUsername());
    }

    /**
     * 退出bbs/市场登录，清除相关信息
     * @param req req
     * @param res res
     * @param version version
     * @return 退出结果
     * @throws Exception Exception
     */
    @RequestMapping(value = "/login", method = RequestMethod.DELETE)
    @ResponseBody
    public Response clearLoginInfo(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable("version") String version)
            throws Exception {
        PluginStoreService.getInstance().clearLoginInfo();
        return Response.success();
    }

    /**
     * 获取市场插件的urlPrefix
     * @param req req
     * @param res res
     * @param version version
     * @return urlPrefix
     * @throws Exception Exception
     */
    @RequestMapping(value = "/url", method = RequestMethod.GET)
    @ResponseBody
    public Response getStoreURL(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable("version") String version)
            throws Exception {
        return Response.ok(PluginStoreService.getInstance().getStoreURL());
    }

    /**
     * 根据当前配置的市场地址，获取对应的登录地址
     * @param req req
     * @param res res
     * @param version version
     * @return 登录地址
     * @throws Exception Exception
     */
    @RequestMapping(value = "/login/url", method = RequestMethod.GET)
    @ResponseBody
    public Response getLoginURL(HttpServletRequest req, HttpServletResponse res,
                                @PathVariable("version") String version)
            throws Exception {
        return Response.ok(PluginStoreService.getInstance().getLoginURL());
    }

    /**
     * 用户已登录bbs，同步账号信息
     * @param req req
     * @param res res
     * @param version version
     * @param storeLoginInfo storeLoginInfo
     * @return 登录结果
     * @throws Exception Exception
     */
    @RequestMapping(value = "/login/sync", method = RequestMethod.PUT)
    @ResponseBody
    public Response syncLoginInfo(HttpServletRequest req, HttpServletResponse res,
                                     @PathVariable("version") String version,
                                     @RequestBody PluginStoreLoginInfoBean storeLoginInfo)
            throws Exception {
        // The uid is a string parsed to an int. For example, "123" becomes 123. A null or
        // non-numeric uid throws NumberFormatException before fastLogin runs, so no login is
        // attempted. fastLogin receives the response object, so anything it sets on that response
        // is returned to the client.
        FinePassportService.getInstance().fastLogin(Integer.parseInt(storeLoginInfo.getUid()),
                storeLoginInfo.getUsername(), res);
        return Response.success();
    }
}
