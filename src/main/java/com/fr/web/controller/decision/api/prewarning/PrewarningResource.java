/*
 * Exposes the warning-preview maintenance endpoints under /{version}/warning/preview as a Spring
 * MVC controller. Each handler delegates to one singleton and wraps its result in Response.ok,
 * while the configuration write answers with Response.success. Configuration is read and replaced
 * through ConfigService, and session history and the system proposal come from EstimateMonitor.
 * The high-memory flag comes from RuntimeMemoryLoad, while per-node memory figures, live-session
 * data and session killing go through FineSystemMonitorController. The controller holds no fields,
 * so its handlers share no state and can be called in any order.
 */
package com.fr.web.controller.decision.api.prewarning;

import com.fr.decision.system.monitor.EstimateMonitor;
import com.fr.decision.system.monitor.controller.FineSystemMonitorController;
import com.fr.decision.system.monitor.gc.load.RuntimeMemoryLoad;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.FunctionSupport;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.config.PrewarningConfigBean;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.license.function.VT4FR;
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
 * The class-level path is put in front of every method value, so getPercent answers GET
 * /{version}/warning/preview/memory/percent.
 */
@Controller
@VisitRefer(refer = "decision-management-maintenance")
@FunctionSupport(function = VT4FR.AIOperation)
@RequestMapping("/{version}/warning/preview")
public class PrewarningResource {

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Response getPrewarningConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        PrewarningConfigBean bean = ConfigService.getInstance().getPrewarningConfig();
        return Response.ok(bean);
    }

    /**
     * Uses the same base path as the read above, so only the HTTP method decides between them. The
     * JSON body is bound to a PrewarningConfigBean and handed whole to ConfigService, and the
     * answer carries no data.
     */
    @RequestMapping(method = RequestMethod.PUT)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Cache_Manage", item = "Dec-Intelligence_Call", operate = "Dec-Log_Update")
    public Response setPrewarningConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody PrewarningConfigBean prewarning) throws Exception {
        ConfigService.getInstance().setPrewarningConfig(prewarning);
        return Response.success();
    }

    @RequestMapping(value = "/session/history", method = RequestMethod.GET)
    @ResponseBody
    public Response getAllHistorySessionInfo(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // History is taken from EstimateMonitor with no node id, unlike the node-aware handlers
        // below, which go to FineSystemMonitorController.
        return Response.ok(EstimateMonitor.getInstance().getAllHistorySessionInfo());
    }

    @RequestMapping(value = "/memory/high", method = RequestMethod.GET)
    @ResponseBody
    public Response isMemoryHighLoad(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {

        // Returns only the boolean from isHigh on the object that get() yields, not the load
        // figures behind it.
        return Response.ok(RuntimeMemoryLoad.getInstance().get().isHigh());
    }

    /**
     * clusterNodeId is optional; when the query omits it, Spring binds null, and that null is
     * passed on as the node id, as in the other node-aware handlers below.
     */
    @RequestMapping(value = "/memory/percent", method = RequestMethod.GET)
    @ResponseBody
    public Response getPercent(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestParam(value = "clusterNodeId", required = false) String nodeId) throws Exception {
        return Response.ok(FineSystemMonitorController.getInstance().getPercent(nodeId));
    }

    @RequestMapping(value = "/total/memory", method = RequestMethod.GET)
    @ResponseBody
    public Response getTotalMemory(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestParam(value = "clusterNodeId", required = false) String nodeId) throws Exception {
        return Response.ok(FineSystemMonitorController.getInstance().getMemory(nodeId));
    }

    /**
     * timeInterval and keyword are required, so Spring rejects a request missing either one before
     * this runs, and a non-numeric timeInterval fails binding. An empty keyword= still counts as
     * present.
     */
    @RequestMapping(value = "/session/live", method = RequestMethod.GET)
    @ResponseBody
    public Response getLiveSession(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestParam("timeInterval") int timeInterval, @RequestParam("keyword") String keyword, @RequestParam(value = "clusterNodeId", required = false) String nodeId) throws Exception {
        return Response.ok(FineSystemMonitorController.getInstance().getAllLiveSessionInfo(nodeId, timeInterval, keyword));
    }

    @RequestMapping(value = "/session/kill", method = RequestMethod.GET)
    @ResponseBody
    public Response getKillSession(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestParam("timeInterval") int timeInterval, @RequestParam(value = "clusterNodeId", required = false) String nodeId) throws Exception {
        return Response.ok(FineSystemMonitorController.getInstance().getKillSessionCount(nodeId, timeInterval));
    }

    /**
     * Shares /session/kill with the GET above: DELETE kills, while GET only counts. Session ids
     * arrive as a JSON string array in the body, and the caller's display name and IP are read
     * from the request and passed along with them.
     */
    @RequestMapping(value = "/session/kill", method = RequestMethod.DELETE)
    @ResponseBody
    public Response killSessionById(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody String[] sessionIds, @RequestParam(value = "clusterNodeId", required = false) String nodeId) throws Exception {
        FineSystemMonitorController.getInstance().killSessionById(nodeId, sessionIds, LoginService.getInstance().getDisplayNameFromRequest(req), WebServiceUtils.getIpInfoFromRequest(req));
        return Response.success();
    }

    @RequestMapping(value = "/system/proposal", method = RequestMethod.GET)
    @ResponseBody
    public Response getMemoryProposal(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        return Response.ok(EstimateMonitor.getInstance().getSystemProposal());
    }
}
