/*
 * Serves HTTP endpoints under /{version}/config/appearance for reading and changing how the
 * platform looks: the login page, the themes, the display style and the cover icons of entries.
 * Each handler is a thin pass-through. It forwards the request body or the entryId path value to
 * the ConfigService or EntryService singleton and wraps the result in a Response, so any checks or
 * storage happen in those services. Getters reply with Response.ok carrying the service result,
 * and writers reply with Response.success. The two handlers that remove or edit entry covers also
 * carry DecisionCacheRefresh, which names the entry tree caches and, for the edit, the home page
 * caches too.
 */
package com.fr.web.controller.decision.api.config;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionCacheRefresh;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.config.CustomCoverIconBean;
import com.fr.decision.webservice.bean.config.LoginAppearanceConfigBean;
import com.fr.decision.webservice.bean.config.StyleConfigBean;
import com.fr.decision.webservice.bean.config.ThemeConfigBean;
import com.fr.decision.webservice.bean.entry.DirectoryBean;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.decision.webservice.v10.entry.EntryService;
import com.fr.decision.webservice.v10.entry.cache.EntryTreeCache;
import com.fr.decision.webservice.v10.entry.cache.EntryTreeNodeCache;
import com.fr.decision.webservice.v10.entry.cache.HomePageCache;
import com.fr.decision.webservice.v10.entry.cache.HomePageNodeCache;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The class-level VisitRefer applies to every handler below, and the class RequestMapping prefix
 * combines with each method path. For example, a GET to /v10/config/appearance/login reaches
 * getLoginConfig with version bound to "v10".
 */
@Controller
@VisitRefer(refer = "decision-management-appearance")
@RequestMapping("/{version}/config/appearance")
public class AppearanceResource {

    // 登录页
    @RequestMapping(value = "/login", method = RequestMethod.GET)
    @ResponseBody
    public Response getLoginConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Reads the stored login page settings as one bean, which ResponseBody lets Spring
        // serialize inside the Response wrapper.
        LoginAppearanceConfigBean bean = ConfigService.getInstance().getLoginAppearanceConfig();
        return Response.ok(bean);
    }

    @RequestMapping(value = "/login", method = RequestMethod.PUT)
    @ResponseBody
    public Response setLoginConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody LoginAppearanceConfigBean bean) throws Exception {
        // The bean from the PUT body is passed on whole, and the reply carries no data beyond
        // success.
        ConfigService.getInstance().setLoginAppearanceConfig(bean);
        return Response.success();
    }

    // 所有主题
    @RequestMapping(value = "/themes", method = RequestMethod.GET)
    @ResponseBody
    public Response getAllThemes(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Returns every theme the service lists, not only the active one. setCurrentTheme below is
        // the matching write.
        return Response.ok(ConfigService.getInstance().getAllThemes());
    }

    @RequestMapping(value = "/theme", method = RequestMethod.PUT)
    @ResponseBody
    public Response setCurrentTheme(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody ThemeConfigBean bean) throws Exception {
        // The chosen theme arrives as a full ThemeConfigBean in the body, not as a name or id in
        // the path.
        ConfigService.getInstance().setCurrentTheme(bean);
        return Response.success();
    }

    // display 页

    @RequestMapping(value = "/style", method = RequestMethod.GET)
    @ResponseBody
    public Response getStyleConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // GET and PUT on /style share one path and one bean type, so the shape a client reads is
        // the shape it sends back.
        StyleConfigBean bean = ConfigService.getInstance().getStyleConfig();
        return Response.ok(bean);
    }

    @RequestMapping(value = "/style", method = RequestMethod.PUT)
    @ResponseBody
    public Response setStyleConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody StyleConfigBean bean) throws Exception {
        // Forwards the submitted style bean and replies success once the service call returns.
        ConfigService.getInstance().setStyleConfig(bean);
        return Response.success();
    }

    // 自定义封面

    @RequestMapping(value = "/entry", method = RequestMethod.POST)
    @ResponseBody
    public Response addCustomCoverIcon(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody CustomCoverIconBean bean) {
        // This handler and the GET below declare no checked exceptions, unlike the others here.
        // Adding a cover lists no cache to refresh, while delete and edit below do.
        ConfigService.getInstance().addCustomCoverIcon(bean);
        return Response.success();
    }

    @RequestMapping(value = "/entry", method = RequestMethod.GET)
    @ResponseBody
    public Response getCustomCoverIcon(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) {
        return Response.ok(ConfigService.getInstance().getCustomCoverIcon());
    }

    /**
     * A DELETE that takes its CustomCoverIconBean from the request body, so clients must send the
     * bean as the body and not as query parameters.
     */
    @RequestMapping(value = "/entry", method = RequestMethod.DELETE)
    @ResponseBody
    @DecisionCacheRefresh(cacheClass = {EntryTreeCache.class, EntryTreeNodeCache.class})
    public Response deleteCustomCoverIcon(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody CustomCoverIconBean bean) throws Exception {
        ConfigService.getInstance().deleteCustomCoverIcon(bean);
        return Response.success();
    }

    /**
     * The entry to change comes as a DirectoryBean handled by EntryService. This handler lists
     * four caches, the two entry tree caches plus the two home page caches.
     */
    @RequestMapping(value = "/entry/style", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionCacheRefresh(cacheClass = {EntryTreeCache.class, EntryTreeNodeCache.class, HomePageCache.class, HomePageNodeCache.class})
    public Response editEntryCoverIcon(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody DirectoryBean entryBean) throws Exception {
        EntryService.getInstance().editEntryCoverIcon(entryBean);
        return Response.success();
    }

    /**
     * Passes the raw entryId string from the path to EntryService, which returns the entries
     * together with their cover icon data.
     */
    @RequestMapping(value = "/entry/{entryId}", method = RequestMethod.GET)
    @ResponseBody
    public Response getEntrys(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @PathVariable("entryId") String entryId) throws Exception {
        return Response.ok(EntryService.getInstance().getEntrysWithCoverIcon(entryId));
    }
}
