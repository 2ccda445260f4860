/*
 * Controller under /{version}/migration for moving platform data to another database: it lists
 * dialects, reports status, tests a connection, reads and updates the FineDB configuration, starts
 * the transfer, switches configs and renders the migration page. The class is marked
 * LoginStatusChecker(required = false), and handlers that read or change database settings or
 * start work call checkNeedLogin themselves. That check applies only once the server init status
 * is success. Every handler delegates to the MigrationService singleton, and the page also asks
 * MigrationContext whether the caller is the migration operator.
 */
package com.fr.web.controller.decision.api.migration;

import com.fr.base.ServerConfig;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.hyperlink.HyperlinkFactory;
import com.fr.decision.migration.MigrationContext;
import com.fr.decision.web.MigrationComponent;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.bean.migration.DBConfigBean;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.interceptor.detector.impl.ServerConfigVisitDetector;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.decision.webservice.v10.migration.MigrationService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.log.FineLoggerFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import com.fr.web.Browser;
import com.fr.web.struct.AtomBuilder;
import com.fr.web.struct.PathGroup;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Login is not required at class level; handlers that need it call checkNeedLogin.
 */
@Controller
@RequestMapping(value = "/{version}/migration")
@LoginStatusChecker(required = false)
public class MigrationResource {
    @RequestMapping(value = "/dialect",
            method = RequestMethod.GET)
    @ResponseBody
    public Response getDialectClasses(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Returns the list of dialect classes the service offers for choosing a target database.
        return Response.ok(MigrationService.getInstance().getDialectClassList());
    }

    @RequestMapping(value = "/status",
            method = RequestMethod.GET)
    @ResponseBody
    public Response getStatus(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        return Response.ok(MigrationService.getInstance().getStatus());
    }

    @RequestMapping(value = "/config/finedb",
            method = RequestMethod.GET)
    @ResponseBody
    public Response getFineDBConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // The FineDB config holds connection settings, so the login and permission check runs
        // before it is returned.
        checkNeedLogin(req);
        return Response.ok(MigrationService.getInstance().getFineDBConfig());
    }

    @RequestMapping(value = "/action",
            method = RequestMethod.PUT)
    @ResponseBody
    public Response startTransfer(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        checkNeedLogin(req);
        String operatorId;
        try {
            // If the current user cannot be resolved, the transfer still starts with an empty
            // operator id, and the failure is only logged at info level.
            operatorId = UserService.getInstance().getCurrentUserId(req);
        } catch (Exception e) {
            operatorId = "";
            FineLoggerFactory.getLogger().info(e.getMessage());
        }
        MigrationService.getInstance().startTransfer(operatorId);
        return Response.success();
    }

    @RequestMapping(value = "/check",
            method = RequestMethod.PUT)
    @ResponseBody
    public Response checkDataExist(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // Returns the service's answer on whether data already exists in the target.
        return Response.ok(MigrationService.getInstance().checkDataExist());
    }

    @RequestMapping(value = "/test",
            method = RequestMethod.PUT)
    @ResponseBody
    public Response testDBConnection(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody DBConfigBean config) throws Exception {
        checkNeedLogin(req);
        // The DBConfigBean from the JSON body is only tested here; updateFineDBConfig is the
        // handler that stores it.
        MigrationService.getInstance().testDBConnection(config);
        return Response.success();
    }

    @RequestMapping(value = "/config/finedb",
            method = RequestMethod.POST)
    @ResponseBody
    public Response updateFineDBConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody DBConfigBean config) throws Exception {
        checkNeedLogin(req);
        MigrationService.getInstance().updateFineDBConfig(config);
        return Response.success();
    }

    @RequestMapping(value = "/switch",
            method = RequestMethod.POST)
    @ResponseBody
    public Response switchDBConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        checkNeedLogin(req);
        // Switches the database config in the service after the login and permission check; it
        // takes no body.
        MigrationService.getInstance().switchDBConfig();
        return Response.success();
    }

    @RequestMapping(value = "/page",
            method = RequestMethod.GET,
            produces = "text/html")
    @ResponseBody
    public String page(HttpServletRequest req) throws Exception {
        // operatorId stays null if the cookie lookup fails, and that null is what
        // isMigrationOperator then receives.
        String operatorId = null;
        Map<String, Object> param = new HashMap<>();
        try {
            operatorId = UserService.getInstance().getCurrentUserIdFromCookie(req);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
        param.put("charset", ServerConfig.getInstance().getServerCharset());
        PathGroup group = AtomBuilder.create().buildAssembleFilePath(Browser.resolve(req), MigrationComponent.KEY);
        param.put("styleTag", AtomBuilder.create().toHtmlTag(group.toStylePathGroup()));
        param.put("scriptTag", AtomBuilder.create().toHtmlTag(group.toScriptPathGroup()));
        param.put("isMigrationOperator", MigrationContext.getInstance().isMigrationOperator(operatorId));
        // The system config is serialized to a JSON string with Jackson so the template can embed
        // it directly.
        param.put("system", new ObjectMapper().writeValueAsString(createSystemConfig()));
        return WebServiceUtils.parseWebPageResourceSafe("/com/fr/web/controller/decision/entrance/resources/migration.html", param);
    }

    /**
     * Builds the page's system data, which here holds only the hyperlink entries under the key
     * hyperlink.
     */
    private Map<String, Object> createSystemConfig() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("hyperlink", HyperlinkFactory.getHyperlinks());
        return data;
    }

    /**
     * Enforces login and the SYSTEM_CONFIG permission only after initialization: with init status
     * success, a cookie login is validated and a user without that permission gets
     * NoPrivilegeException. For any other status, including null, since "success".equals(null) is
     * false, both checks are skipped, so migration pages stay reachable while the server is still
     * being set up.
     */
    private void checkNeedLogin(HttpServletRequest request) throws Exception {
        if ("success".equals(SystemConfig.getInstance().getServerInitStatus())) {
            LoginClientBean loginClientBean = LoginService.getInstance().loginStatusValid(request, TokenResource.COOKIE);
            if (!ServerConfigVisitDetector.SYSTEM_CONFIG.permit(loginClientBean.getUserId())) {
                throw new NoPrivilegeException();
            }
        }
    }
}
