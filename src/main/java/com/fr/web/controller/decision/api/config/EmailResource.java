/*
 * Reads, tests and saves the platform's mail server settings at /{version}/config/email through
 * the ConfigService singleton. The test handler passes the submitted settings, which need not be
 * saved yet, to the service together with the current locale. This lets a setup be tried before a
 * PUT stores it.
 */
package com.fr.web.controller.decision.api.config;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.config.EmailConfigBean;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.general.GeneralContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller
@VisitRefer(refer = "decision-management-system")
@RequestMapping("/{version}/config/email")
public class EmailResource {

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Response getEmailConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        EmailConfigBean email = ConfigService.getInstance().getEmailConfig();
        return Response.ok(email);
    }

    /**
     * The path has no leading slash but still resolves under the class prefix as
     * /{version}/config/email/cmd/test. recordParam = false tells the log annotation not to record
     * the request parameters.
     */
    @RequestMapping(value = "cmd/test", method = RequestMethod.POST)
    @ResponseBody
    @DecisionControllerLog(type = "Dec-Manage_PlatformModule", item = "Dec-User_Email", operate = "Dec-Log_Test", recordParam = false)
    public Response testEmail(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody EmailConfigBean testBean) throws Exception {
        // The locale comes from GeneralContext, not from the request. The handler replies success
        // only if the service returns without throwing.
        ConfigService.getInstance().testEmailConnection(testBean, GeneralContext.getLocale());
        return Response.success();
    }

    @RequestMapping(method = RequestMethod.PUT)
    @ResponseBody
    public Response setEmailConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody EmailConfigBean bean) throws Exception {
        // Stores the whole bean from the PUT body. Unlike the test handler, no log annotation is
        // attached here.
        ConfigService.getInstance().setEmailConfig(bean);
        return Response.success();
    }
}
