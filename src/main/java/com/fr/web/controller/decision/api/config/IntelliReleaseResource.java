/*
 * Reads and writes the intelligent release settings at /{version}/config/intelligence/release,
 * which span two config singletons: IntelliReleaseConfig and LoadConfig. GET gathers both objects'
 * values from WebServiceUtils.getConfigValue into one flat map. PUT writes the same incoming map
 * into each object. Between those two writes, it passes the just-stored memory alarm flag to
 * IntellijRelease.refreshListenGc.
 */
package com.fr.web.controller.decision.api.config;

import com.fr.decision.config.IntelliReleaseConfig;
import com.fr.decision.system.monitor.gc.load.LoadConfig;
import com.fr.decision.system.monitor.release.IntellijRelease;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.utils.WebServiceUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller
@VisitRefer(refer = "decision-management-maintenance")
@RequestMapping("/{version}/config/intelligence/release")
public class IntelliReleaseResource {

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Response getIntelligenceReleaseConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Merges the values of both config objects into one map for the client.
        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(WebServiceUtils.getConfigValue(IntelliReleaseConfig.getInstance()));
        // LoadConfig is added second, so on a key both objects report, the LoadConfig value
        // replaces the IntelliReleaseConfig one.
        map.putAll(WebServiceUtils.getConfigValue(LoadConfig.getInstance()));
        return Response.ok(map);
    }

    @RequestMapping(method = RequestMethod.PUT)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Cache_Manage", item = "Dec-Intelligent_Push", operate = "Dec-Log_Update")
    public Response setIntelligenceReleaseConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody Map<String, Object> param) throws Exception {
        // The same param map is written to both config objects, first IntelliReleaseConfig and
        // then LoadConfig on the line after the refresh.
        WebServiceUtils.setConfigValue(IntelliReleaseConfig.getInstance(), param);
        // Must follow the write above, so that isMemoryAlarmOpen reads the value just submitted
        // rather than the old one.
        IntellijRelease.getInstance().refreshListenGc(IntelliReleaseConfig.getInstance().isMemoryAlarmOpen());
        WebServiceUtils.setConfigValue(LoadConfig.getInstance(), param);
        return Response.success();
    }
}
