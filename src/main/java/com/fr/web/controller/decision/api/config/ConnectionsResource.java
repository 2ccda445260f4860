/*
 * Manages data connections at /{version}/config/connection: listing, reading pool state, adding,
 * deleting, updating, testing and shutting them down. Every handler except the pool info one gets
 * the caller's id from UserService.getCurrentUserId(req) and passes it to the ConnectionService
 * singleton along with the connection data. The three read handlers add VisitRefer(required =
 * false) on top of the class-level setting, while the write, test and shutdown handlers carry only
 * the class-level one.
 */
package com.fr.web.controller.decision.api.config;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.datasource.ConnectionInfoBean;
import com.fr.decision.webservice.v10.datasource.connection.ConnectionService;
import com.fr.decision.webservice.v10.user.UserService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller
@VisitRefer(refer = "decision-management-connection")
@RequestMapping("/{version}/config/connection")
public class ConnectionsResource {

    /**
     * Lists the connections for the user resolved from the request.
     */
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @ResponseBody
    public Response getConnectionsInfos(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestParam(value = "keyword", required = false) String keyword) throws Exception {
        return Response.ok(ConnectionService.getInstance().getConnections(UserService.getInstance().getCurrentUserId(req)));
    }

    @RequestMapping(value = "/pool/info", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @ResponseBody
    public Response getConnectionPoolInfo(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestParam("connectionName") String connectionName) throws Exception {
        // connectionName is a required query parameter, and this is the only handler that passes
        // no user id to the service.
        return Response.ok(ConnectionService.getInstance().getConnectionPoolInfo(connectionName));
    }

    /**
     * 获取有权限执行的连接信息表
     *
     * @return 连接信息表
     */
    @RequestMapping(value = "/list/{privilegeType}", method = RequestMethod.GET)
    @VisitRefer(required = false)
    @ResponseBody
    public Response getConnectionsInfos(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                        @PathVariable("privilegeType") int privilegeType, @RequestParam(value = "keyword", required = false) String keyword) throws Exception {

        // Shares the /list prefix, but the extra segment is bound as an int. For example, /list/1
        // passes privilege type 1 with the user id, and a non-numeric segment fails binding before
        // the service is called.
        return Response.ok(ConnectionService.getInstance().getConnections(UserService.getInstance().getCurrentUserId(req), privilegeType));
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    public Response addConnectionsConfig(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody ConnectionInfoBean connectionBean) throws Exception {
        // The new connection is added on behalf of the current user, whose id is taken from the
        // request before the bean is passed on.
        ConnectionService.getInstance().addConnection(UserService.getInstance().getCurrentUserId(req), connectionBean);
        return Response.success();
    }

    @RequestMapping(method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteConnectionInfo(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody ConnectionInfoBean connectionBean) throws Exception {
        // Only the connection name is taken from the DELETE body, so other fields of the bean have
        // no effect on which connection is removed.
        ConnectionService.getInstance().deleteConnection(UserService.getInstance().getCurrentUserId(req), connectionBean.getConnectionName());
        return Response.success();
    }

    @RequestMapping(method = RequestMethod.PUT)
    @ResponseBody
    public Response updateConnectionInfo(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody ConnectionInfoBean bean) throws Exception {
        // The full bean is passed to the service, unlike delete, which passes only the name.
        ConnectionService.getInstance().updateConnection(UserService.getInstance().getCurrentUserId(req), bean);
        return Response.success();
    }

    @RequestMapping(value = "/test", method = RequestMethod.POST)
    @ResponseBody
    public Response testConnectionData(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @RequestBody ConnectionInfoBean testBean) throws Exception {
        // The test result comes back from the service as a string array and is returned unchanged
        // as the response data.
        String[] data = ConnectionService.getInstance().testConnection(UserService.getInstance().getCurrentUserId(req), testBean);
        return Response.ok(data);
    }

    @RequestMapping(value = "/{connectionId}/status", method = RequestMethod.GET)
    @ResponseBody
    public Response shutdownConnection(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version, @PathVariable("connectionId") String connectionId) throws Exception {
        // A GET on /{connectionId}/status shuts the connection down. The id comes from the path,
        // unlike the other write handlers, which read the body.
        ConnectionService.getInstance().shutdownConnection(UserService.getInstance().getCurrentUserId(req), connectionId);
        return Response.success();
    }
}
