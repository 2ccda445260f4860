package com.fr.web.controller.decision.api.mobile.config.entry;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionCacheRefresh;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.mobile.directory.BannerBean;
import com.fr.decision.webservice.bean.mobile.directory.EntryConfigBean;
import com.fr.decision.webservice.bean.mobile.directory.EntryStyleBean;
import com.fr.decision.webservice.bean.mobile.directory.T9DirectoryStyleConfigBean;
import com.fr.decision.webservice.v10.entry.cache.EntryTreeCache;
import com.fr.decision.webservice.v10.entry.cache.EntryTreeNodeCache;
import com.fr.decision.webservice.v10.mobile.MobileEntryConfigService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Spring MVC controller for the mobile entry settings, served under
 * /{version}/mobile/config/entry. Every handler binds the version path segment but does not pass
 * it on. Each handler reads or writes through the MobileEntryConfigService singleton and wraps the
 * result in a Response.
 */
@Controller
@VisitRefer(refer = "decision-management-mobile")
@RequestMapping(value = "/{version}/mobile/config/entry")
public class MobileEntryResource {

    /**
     * 获取入口配置信息.
     *
     * @param req     req
     * @param res     res
     * @param version 版本
     * @return Response
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Response getEntryConfig(HttpServletRequest req, HttpServletResponse res,
                                   @PathVariable("version") String version) {
        // The service's bean is returned as is inside Response.ok. Any shaping of the returned
        // data happens in the service.
        EntryConfigBean bean = MobileEntryConfigService.getInstance().getEntryConfig();
        return Response.ok(bean);
    }

    /**
     * 获取T9门户主页风格配置.
     * @param req req
     * @param res res
     * @param version 版本
     * @return 主页风格配置
     */
    @RequestMapping(value = "/style/t9/settings", method = RequestMethod.GET)
    @ResponseBody
    public Response getT9StyleSettings(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable("version") String version) {
        T9DirectoryStyleConfigBean bean = MobileEntryConfigService.getInstance().getT9DirectoryStyleConfig();
        return Response.ok(bean);
    }

    /**
     * 获取风格列表.
     *
     * @param req     req
     * @param res     res
     * @param version 版本
     * @return Response
     */
    @RequestMapping(value = "/style", method = RequestMethod.GET)
    @ResponseBody
    public Response getStyleList(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable("version") String version) {
        List<EntryStyleBean> styleList = MobileEntryConfigService.getInstance().getEntryStyleList();
        return Response.ok(styleList);
    }

    /**
     * 设置入口配置.
     *
     * @param req     req
     * @param res     res
     * @param version 版本
     * @param bean    配置信息
     * @return Response
     * @throws Exception Exception
     */
    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    @DecisionCacheRefresh(cacheClass = {EntryTreeCache.class, EntryTreeNodeCache.class})
    public Response setEntryConfig(HttpServletRequest req, HttpServletResponse res,
                                   @PathVariable("version") String version,
                                   @RequestBody EntryConfigBean bean) throws Exception {
        // This is the only write in this class that carries @DecisionCacheRefresh, naming
        // EntryTreeCache and EntryTreeNodeCache. If the entry config stops affecting the entry
        // tree, or another write starts to, update that annotation to match.
        MobileEntryConfigService.getInstance().setEntryConfig(bean);
        return Response.success();
    }

    /**
     * 设置T9门户主页风格配置.
     * @param req req
     * @param res res
     * @param version 版本
     * @param bean T9门户配置bean
     * @return 设置成功
     * @throws Exception 设置异常
     */
    @RequestMapping(value = "/style/t9/settings", method = RequestMethod.POST)
    @ResponseBody
    public Response setT9StyleConfig(HttpServletRequest req, HttpServletResponse res,
                                   @PathVariable("version") String version, @RequestBody T9DirectoryStyleConfigBean bean)
            throws Exception {
        // Unlike setEntryConfig, this has no @DecisionCacheRefresh. Saving T9 style settings names
        // no entry-tree cache.
        MobileEntryConfigService.getInstance().setT9StyleSettings(bean);
        return Response.success();
    }

    /**
     * 获取banner列表.
     *
     * @param req     req
     * @param res     res
     * @param version 版本
     * @return Response
     */
    @RequestMapping(value = "/banner", method = RequestMethod.GET)
    @ResponseBody
    public Response getBannerList(HttpServletRequest req, HttpServletResponse res,
                                  @PathVariable("version") String version) {
        List<BannerBean> bannerList = MobileEntryConfigService.getInstance().getBannerList();
        return Response.ok(bannerList);
    }

    /**
     * 添加banner.
     *
     * @param req     req
     * @param res     res
     * @param version 版本
     * @param bean    bannerbean
     * @return Response
     */
    @RequestMapping(value = "/banner", method = RequestMethod.POST)
    @ResponseBody
    public Response addBanner(HttpServletRequest req, HttpServletResponse res,
                              @PathVariable("version") String version,
                              @RequestBody BannerBean bean) {

        // No checked exception is declared here. A runtime failure from addBanner propagates out
        // of the handler rather than becoming Response.success.
        MobileEntryConfigService.getInstance().addBanner(bean);
        return Response.success();
    }

    /**
     * 更新banner.
     *
     * @param req      req
     * @param res      res
     * @param version  版本
     * @param bannerId bannerId
     * @param bean     bannerbean
     * @return Response
     */
    @RequestMapping(value = "/banner/{bannerId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateBanner(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable("version") String version,
                                 @PathVariable("bannerId") String bannerId,
                                 @RequestBody BannerBean bean) {
        // The path bannerId and the body bean both go to updateBanner. Which one decides the
        // target banner is settled inside the service, not here.
        MobileEntryConfigService.getInstance().updateBanner(bannerId, bean);
        return Response.success();
    }

    /**
     * 移除banner.
     *
     * @param req      req
     * @param res      res
     * @param version  版本
     * @param bannerId bannerId
     * @return Response
     */
    @RequestMapping(value = "/banner/{bannerId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteBanner(HttpServletRequest req, HttpServletResponse res,
                                 @PathVariable("version") String version,
                                 @PathVariable("bannerId") String bannerId) {
        MobileEntryConfigService.getInstance().deleteBanner(bannerId);
        return Response.success();
    }

    /**
     * 获取自定义图标列表.
     *
     * @param req     req
     * @param res     res
     * @param version 版本
     * @return Response
     */
    @RequestMapping(value = "/icon/list/custom", method = RequestMethod.GET)
    @ResponseBody
    public Response getIconList(HttpServletRequest req, HttpServletResponse res,
                                @PathVariable("version") String version) {
        List<String> iconList = MobileEntryConfigService.getInstance().getCustomIconList();
        return Response.ok(iconList);
    }

    /**
     * 添加自定义图标.
     * @param req     req
     * @param res     res
     * @param version 版本
     * @param ids     ids
     * @return Response
     */
    @RequestMapping(value = "/icon", method = RequestMethod.POST)
    @ResponseBody
    public Response addCustomIcon(HttpServletRequest req, HttpServletResponse res,
                                  @PathVariable("version") String version, @RequestBody String[] ids) {
        // The JSON body is bound straight to a String[] and passed on unchanged. An empty array
        // reaches addCustomIcons as an empty array.
        MobileEntryConfigService.getInstance().addCustomIcons(ids);
        return Response.success();
    }

    /**
     * 移除自定义图标.
     *
     * @param req     req
     * @param res     res
     * @param version 版本
     * @param iconId  iconId
     * @return Response
     * @throws Exception Exception
     */
    @RequestMapping(value = "/icon/{iconId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteCustomIcon(HttpServletRequest req, HttpServletResponse res,
                                     @PathVariable("version") String version,
                                     @PathVariable("iconId") String iconId) throws Exception {
        // Unlike deleteBanner, this returns the list that deleteCustomIcon yields in the body, not
        // a bare success. Clients of this endpoint read that list.
        List<String> ids = MobileEntryConfigService.getInstance().deleteCustomIcon(iconId);
        return Response.ok(ids);
    }

}
