/*
 * Serves HTTP endpoints under /{version}/synchronize for reading and updating the user data-set
 * configuration and for reading the synchronization status. The GET dataset call reads from the
 * ConfigService singleton, while the PUT and status calls go through the SyncService singleton.
 * Each handler returns a Response object that Spring writes as the response body through
 * @ResponseBody.
 */
package com.fr.web.controller.decision.api.user;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionConfigChecker;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.decision.webservice.v10.user.SyncService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 配置接口
 *
 */

@Controller
@VisitRefer(refer = "decision-management-user")
@RequestMapping("/{version}/synchronize")
public class SynchronizationResource {

    /**
     * The {version} path segment is bound as a parameter, but this handler passes it to no other
     * call, so every version value gets the same configuration.
     */
    @RequestMapping(value = "/dataset", method = RequestMethod.GET)
    @ResponseBody
    public Response getSyncDataSet(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {

        // Response.ok wraps the stored configuration as its payload.
        return Response.ok(ConfigService.getInstance().getUserDataSetConfig());
    }

    @RequestMapping(value = "/dataset", method = RequestMethod.PUT)
    @DecisionControllerLog(type = "Dec-Module-User_Manager", item = "Dec-Basic_Global_Settings", operate = "Dec-Log_Update")
    @DecisionConfigChecker
    @ResponseBody
    public Response setSyncDataSet(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody UserDataSetBean userDataSetBean) throws Exception {
        // The caller's user name is read from the request before the update, so setSyncConfig gets
        // the editor's name along with the new settings.
        String userName = LoginService.getInstance().getUserNameFromRequest(req);
        // The bean is built from the JSON request body by @RequestBody.
        SyncService.getInstance().setSyncConfig(userName, userDataSetBean);
        // The reply carries no payload, so a client must call the GET dataset endpoint to read
        // back the stored settings.
        return Response.success();
    }

    /**
     * 同步状态
     */
    @RequestMapping(value = "/status", method = RequestMethod.GET)
    @ResponseBody
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public Response getSyncStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Unlike the dataset handlers, this method binds no {version} parameter, although the
        // class mapping still requires that segment in the URL.
        return Response.ok(SyncService.getInstance().getSyncStatus());
    }


}
