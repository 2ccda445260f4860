package com.fr.web.controller.decision.api.plugin;

import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.v10.plugin.PluginService;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.StableUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller for plugin management under /{version}/plugin. Its /store, /store/category,
 * /store/search and /store/installation paths share the /{version}/plugin/store prefix with
 * PluginStoreResource. New sub-paths in either class must not collide.
 */
@Controller
@VisitRefer(refer = "decision-management-plugin")
@RequestMapping(value = "/{version}/plugin")
public class PluginResource {

    /**
     * 获取已安装插件列表.
     *
     * @param req     request
     * @param res     response
     * @param version version
     * @throws Exception 异常
     */
    @RequestMapping(value = "/installation", method = RequestMethod.GET)
    @ResponseBody
    public Response getInstallationPluginList(HttpServletRequest req, HttpServletResponse res,
                                              @PathVariable("version") String version) throws Exception {
        // Read-only listing. The service result is wrapped in Response.ok, while several write
        // handlers below return the service's own Response unchanged.
        return Response.ok(PluginService.getInstance().getInstallationPluginList());
    }

    /**
     * 获取已过期未卸载插件列表.
     *
     * @param req     request
     * @param res     response
     * @param version version
     * @throws Exception 异常
     */
    @RequestMapping(value = "/uninstall", method = RequestMethod.GET)
    @ResponseBody
    public Response getChargeUninstallPluginList(HttpServletRequest req, HttpServletResponse res,
                                              @PathVariable("version") String version) throws Exception {
        return Response.ok(PluginService.getInstance().getChargeUninstallPluginList());
    }

    /**
     * 获取插件启用禁用状态列表.
     * @param req req
     * @param res res
     * @param version version
     * @return 是否启用插件列表
     * @throws Exception Exception
     */
    @RequestMapping(value = "/installation/status", method = RequestMethod.GET)
    @ResponseBody
    public Response getInstallPluginStatusList(HttpServletRequest req, HttpServletResponse res,
                                               @PathVariable("version") String version) throws Exception {
        return Response.ok(PluginService.getInstance().getInstallPluginStatusList());
    }

    /**
     * 获取插件更新插件列表.
     *
     * @param req     request
     * @param res     response
     * @param version version
     * @return 插件列表
     * @throws Exception Exception
     */
    @RequestMapping(value = "/installation/update", method = RequestMethod.GET)
    @ResponseBody
    public Response getInstallPluginUpdateList(HttpServletRequest req, HttpServletResponse res,
                                               @PathVariable("version") String version) throws Exception {
        return Response.ok(PluginService.getInstance().getInstallPluginUpdateList());
    }

    /**
     * 启用禁用插件.
     * @param req req
     * @param res res
     * @param version version
     * @param pluginInfo 插件信息
     * @param username 用户名
     * @return 插件列表
     * @throws Exception Exception
     */
    @RequestMapping(value = "/installation/status", method = RequestMethod.PUT)
    @ResponseBody
    public Response changeInstallPluginStatus(HttpServletRequest req, HttpServletResponse res,
                                              @PathVariable("version") String version,
                                              @RequestParam("pluginInfo") String pluginInfo,
                                              @RequestParam("username") String username)
            throws Exception {

        // The audit message is submitted before the status change runs. It is therefore recorded
        // even if changeInstallPluginStatus throws. Moving the submit after the call would log
        // only completed changes.
        OperateMessage message = OperateMessage.build("Dec-Management_Plugin", "Dec-Management_Plugin",
                pluginInfo, "Dec-Log_Update", "");
        MetricRegistry.getMetric().submit(message);

        // The username comes from a request parameter, not from the session. The service receives
        // it exactly as the client sent it.
        return Response.ok(PluginService.getInstance().changeInstallPluginStatus(req, res, pluginInfo, username));
    }

    /**
     * 卸载插件.
     *
     * @param req          request
     * @param res          response
     * @param version      version
     * @param pluginMarker 插件标识
     * @return 卸载结果
     * @throws Exception 抛出的异常
     */
    @RequestMapping(value = "/installation", method = RequestMethod.DELETE)
    @ResponseBody
    public Response uninstallPlugin(HttpServletRequest req, HttpServletResponse res,
                                    @PathVariable("version") String version,
                                    @RequestParam("pluginMarker") String pluginMarker,
                                    @RequestParam("forceDelete") boolean forceDelete,
                                    @RequestParam("username") String username)
            throws Exception {

        // As with the other writes, the log entry precedes the uninstall. Only pluginMarker is
        // logged, so forceDelete and username do not appear in the record.
        OperateMessage message = OperateMessage.build("Dec-Management_Plugin", "Dec-Management_Plugin",
                pluginMarker, "Dec-Log_Delete", "");
        MetricRegistry.getMetric().submit(message);

        // The service builds its own Response, which is returned without an extra Response.ok
        // wrapper. Wrapping it would nest one Response in another.
        return PluginService.getInstance().uninstallPlugin(req, res, pluginMarker, forceDelete, username);
    }

    /**
     * 获取商店插件列表.
     *
     * @param req         HttpServletRequest
     * @param res         HttpServletResponse
     * @param version     版本
     * @param category    插件分类
     * @param authortype  作者类型
     * @param chargetype  收费类型
     * @param scope       作用范围
     * @return 插件列表Bean
     * @throws Exception Exception
     */
    @RequestMapping(value = "/store", method = RequestMethod.GET)
    @ResponseBody
    public Response getStorePluginList(HttpServletRequest req, HttpServletResponse res,
                                       @PathVariable("version") String version,
                                       @RequestParam("categories") String category,
                                       @RequestParam("seller") String authortype,
                                       @RequestParam("fee") String chargetype,
                                       @RequestParam("scope") String scope)
            throws Exception {

        // The request parameter names differ from the Java names: categories maps to category,
        // seller to authortype and fee to chargetype. All four are required, so a request missing
        // any of them is rejected before this line.
        return PluginService.getInstance()
                .getStorePluginList(req, res, category, authortype, chargetype, scope);
    }

    /**
     * 获取商店列表分类信息.
     *
     * @param req     HttpServletRequest
     * @param res     HttpServletResponse
     * @param version 版本
     * @return category
     * @throws Exception Exception
     */
    @RequestMapping(value = "/store/category", method = RequestMethod.GET)
    @ResponseBody
    public Response getStorePluginCategory(HttpServletRequest req, HttpServletResponse res,
                                           @PathVariable("version") String version)
            throws Exception {

        return PluginService.getInstance().getStorePluginCategory();
    }

    /**
     * 获取插件商店中目标插件的列表.
     *
     * @param req     HttpServletRequest
     * @param res     HttpServletResponse
     * @param version 版本
     * @param keyword 搜索关键字
     * @return 目标插件列表Bean
     * @throws Exception Exception
     */
    @RequestMapping(value = "/store/search", method = RequestMethod.GET)
    @ResponseBody
    public Response searchStorePlugin(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable("version") String version,
                                      @RequestParam("keyword") String keyword)
            throws Exception {

        // Unlike the other store reads, the search result is wrapped here in Response.ok.
        return Response.ok(PluginService.getInstance().searchStorePlugin(req, res, keyword));
    }

    /**
     * 安装插件商店中插件.
     *
     * @param req           request
     * @param res           response
     * @param version       version
     * @param pluginInfo    插件信息
     * @param username      用户名
     * @return 安装结果
     * @throws Exception 抛出的异常
     */
    @RequestMapping(value = "/store/installation", method = RequestMethod.POST)
    @ResponseBody
    public Response installStorePlugin(HttpServletRequest req, HttpServletResponse res,
                                       @PathVariable("version") String version,
                                       @RequestParam("pluginInfo") String pluginInfo,
                                       @RequestParam("username") String username)
            throws Exception {

        OperateMessage message = OperateMessage.build("Dec-Management_Plugin", "Dec-Management_Plugin",
                pluginInfo, "Dec-Log_Add", "");
        MetricRegistry.getMetric().submit(message);

        return PluginService.getInstance().installStorePlugin(req, res, pluginInfo, username);
    }

    /**
     * 更新插件商店中插件.
     *
     * @param req           request
     * @param res           response
     * @param version       version
     * @param pluginids     插件id
     * @param username      用户名
     * @return 安装结果
     * @throws Exception 抛出的异常
     */
    @RequestMapping(value = "/store/installation", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateStorePlugin(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable("version") String version,
                                      @RequestParam("username") String username,
                                      @RequestBody String[] pluginids)
            throws Exception {
        // The body's plugin ids are joined with ";" for the log detail. For example, ["a","b"]
        // gives "a;b".
        OperateMessage message = OperateMessage.build("Dec-Management_Plugin", "Dec-Management_Plugin",
                StableUtils.join(pluginids, ";"), "Dec-Log_Update", "");
        MetricRegistry.getMetric().submit(message);
        return PluginService.getInstance().updateStorePlugin(req, res, pluginids, username);
    }

    /**
     * 文件管理系统安装插件.
     *
     * @param req      request
     * @param res      response
     * @param version  version
     * @param username username
     * @param id       id
     * @param filename filename
     * @return 安装结果
     * @throws Exception 抛出的异常
     */
    @RequestMapping(value = "/disk/installation", method = RequestMethod.POST)
    @ResponseBody
    public Response installDiskPlugin(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable("version") String version,
                                      @RequestParam("username") String username,
                                      @RequestParam("id") String id,
                                      @RequestParam(value = "filename", required = false) String filename)
            throws Exception {

        // filename is optional and used only for the log message, so the logged detail may be
        // null. The install itself is driven by id alone.
        OperateMessage message = OperateMessage.build("Dec-Management_Plugin", "Dec-Management_Plugin",
                filename, "Dec-Log_Add", "");
        MetricRegistry.getMetric().submit(message);

        return PluginService.getInstance().installDiskPlugin(req, res, id, username);
    }

    /**
     * 文件管理覆盖安装.
     *
     * @param req      request
     * @param res      response
     * @param version  version
     * @param username username
     * @param id       id
     * @param filename filename
     * @return 安装结果
     * @throws Exception 抛出的异常
     */
    @RequestMapping(value = "/disk/installation", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateDiskPlugin(HttpServletRequest req, HttpServletResponse res,
                                     @PathVariable("version") String version,
                                     @RequestParam("username") String username,
                                     @RequestParam("id") String id,
                                     @RequestParam(value = "filename", required = false) String filename)
            throws Exception {

        // Same pattern as installDiskPlugin. The log entry uses the optional filename, and the
        // update uses only id and username.
        OperateMessage message = OperateMessage.build("Dec-Management_Plugin", "Dec-Management_Plugin",
                filename, "Dec-Log_Update", "");
        MetricRegistry.getMetric().submit(message);

        return PluginService.getInstance().updateDiskPlugin(req, res, id, username);
    }
}
