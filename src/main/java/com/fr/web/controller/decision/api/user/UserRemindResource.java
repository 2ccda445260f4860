/*
 * Serves GET and PUT on /{version}/user/remind for reading and writing the UserRemindConfig
 * singleton through the generic WebServiceUtils getter and setter. The GET handler returns what
 * getConfigValue builds from that object, and the PUT handler passes the JSON body map to
 * setConfigValue and replies with Response.success.
 */
package com.fr.web.controller.decision.api.user;

import com.fr.decision.config.UserRemindConfig;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionConfigChecker;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.utils.WebServiceUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 配置接口
 *
 */

@Controller
@VisitRefer(refer = "decision-management-user")
@RequestMapping("/{version}/user")
public class UserRemindResource {


    @RequestMapping(value = "/remind", method = RequestMethod.GET)
    @ResponseBody
    public Response getUserRemindConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {

        // The value built from the config object is wrapped in Response.ok.
        return Response.ok(WebServiceUtils.getConfigValue(UserRemindConfig.getInstance()));
    }

    @RequestMapping(value = "/remind", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionConfigChecker
    public Response setUserRemindConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody Map<String, Object> param) throws Exception {
        // The map is passed on unchanged, so which keys are applied, and how their values are
        // converted, is left to setConfigValue.
        WebServiceUtils.setConfigValue(UserRemindConfig.getInstance(), param);
        // No payload is returned, so a client reads the result back with the GET handler.
        return Response.success();
    }

}
