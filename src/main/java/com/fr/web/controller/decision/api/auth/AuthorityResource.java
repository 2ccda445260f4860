/*
 * Maps authority management requests under /{version}/authority onto the AuthorityService
 * singleton, with each handler wrapping the service result in a Response. The recovery handler and
 * both update handlers first resolve the caller's user id from the request. They pass it, with a
 * carrier id and type, to RoleCheckerType.checkAuthority before delegating. The lookup handlers
 * make no such call and pass the request body straight to the service. The reuse and global config
 * writes are annotated with DecisionConfigChecker instead, and the config update is also recorded
 * through DecisionControllerLog.
 */
package com.fr.web.controller.decision.api.auth;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.DecisionConfigChecker;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.annotation.RoleCheckerType;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.authority.AuthorityConfigBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.authority.PrivilegeOperator;
import com.fr.decision.webservice.bean.authority.ReuseBean;
import com.fr.decision.webservice.v10.authority.AuthorityService;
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
@VisitRefer(refer = "decision-management-authority")
@RequestMapping("/{version}/authority")
public class AuthorityResource {

    @RequestMapping(value = "/recovery", method = RequestMethod.POST)
    @ResponseBody
    public Response authorityRecovery(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable("version") String version, @RequestBody PrivilegeOperator privilegeOperator) throws Exception {
        String userId = UserService.getInstance().getCurrentUserId(req);
        // The carrier id and type checked here come from the same request body that is then handed
        // to the recovery call.
        RoleCheckerType.checkAuthority(userId, privilegeOperator.getCarrierId(), privilegeOperator.getCarrierType());
        return Response.ok(AuthorityService.getInstance().authorityRecovery(privilegeOperator));
    }

    @RequestMapping(value = "/carrier", method = RequestMethod.POST)
    @ResponseBody
    public Response getAuthorityEntityByCarrier(HttpServletRequest req, HttpServletResponse res,
                                                @PathVariable("version") String version, @RequestBody PrivilegeOperator carrier) throws Exception {
        // Returns whatever the service finds for the carrier described in the body; no current
        // user id is read.
        return Response.ok(AuthorityService.getInstance().getAuthorityEntityByCarrier(carrier));
    }

    @RequestMapping(value = "/carrier/{carrierType}", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateAuthorityEntityByCarrier(HttpServletRequest req, HttpServletResponse res,
                                                   @PathVariable("version") String version,
                                                   @PathVariable("carrierType") String carrierType,
                                                   @RequestParam("carrierId") String carrierId,
                                                   @RequestParam(value = "externalType", required = false) String externalType,
                                                   @RequestBody PrivilegeBean privilege) throws Exception {
        String userId = UserService.getInstance().getCurrentUserId(req);
        // Here the checked carrier comes from the carrierType path segment and the carrierId query
        // parameter, the same values later passed to the update.
        RoleCheckerType.checkAuthority(userId, carrierId, carrierType);
        // externalType is optional and is passed on as null when the query omits it; the caller's
        // id goes to the service along with the privilege body.
        AuthorityService.getInstance().updateAuthorityEntityByCarrier(userId, carrierType, carrierId, privilege, externalType);
        return Response.success();
    }

    @RequestMapping(value = "/entity/open", method = RequestMethod.POST)
    @ResponseBody
    public Response getCarriersByEntity(HttpServletRequest req, HttpServletResponse res,
                                        @PathVariable("version") String version, @RequestBody PrivilegeOperator entity,
                                        @RequestParam("page") int page, @RequestParam("count") int count,
                                        @RequestParam("keyword") String keyword) throws Exception {
        // page, count and keyword are all required query parameters, so Spring rejects a request
        // that omits any of them, keyword included, before this body runs.
        String userId = UserService.getInstance().getCurrentUserId(req);
        return Response.ok(AuthorityService.getInstance().getCarriersByEntity(userId, entity, page, count, keyword));
    }

    @RequestMapping(value = "/entity", method = RequestMethod.POST)
    @ResponseBody
    public Response getAuthorityCarrierByEntity(HttpServletRequest req, HttpServletResponse res,
                                                @PathVariable("version") String version, @RequestBody PrivilegeOperator entity) throws Exception {
        // Unlike getCarriersByEntity, this lookup takes no paging, no keyword and no user id.
        return Response.ok(AuthorityService.getInstance().getAuthorityCarrierByEntity(entity));
    }

    @RequestMapping(value = "/entity/{carrierType}", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateCarrierAuthorityByEntity(HttpServletRequest req, HttpServletResponse res,
                                                   @PathVariable("version") String version,
                                                   @PathVariable("carrierType") String carrierType,
                                                   @RequestParam("entityId") String entityId,
                                                   @RequestParam(value = "externalType", required = false) String externalType,
                                                   @RequestBody PrivilegeBean privilege) throws Exception {
        String userId = UserService.getInstance().getCurrentUserId(req);
        // The check pairs carrierType with the id inside the privilege body, not with entityId;
        // entityId reaches only the service call below.
        RoleCheckerType.checkAuthority(userId, privilege.getId(), carrierType);
        AuthorityService.getInstance().updateCarrierAuthorityByEntity(userId, carrierType, entityId, privilege, externalType);
        return Response.success();
    }

    @RequestMapping(value = "/reuse", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionConfigChecker
    public Response setAuthorityReuse(HttpServletRequest req, HttpServletResponse res,
                                      @PathVariable("version") String version, @RequestBody ReuseBean reuse) throws Exception {
        // The caller's id is forwarded so the service receives who set the reuse option alongside
        // the ReuseBean.
        String userId = UserService.getInstance().getCurrentUserId(req);
        AuthorityService.getInstance().setAuthorityReuse(userId, reuse);
        return Response.success();
    }

    @RequestMapping(value = "/config", method = RequestMethod.GET)
    @ResponseBody
    public Response getAuthorityConfig(HttpServletRequest req, HttpServletResponse res,
                                       @PathVariable("version") String version) throws Exception {
        // Reads the global authority settings with no request body or user id.
        return Response.ok(AuthorityService.getInstance().getAuthorityConfig());
    }

    @RequestMapping(value = "/config", method = RequestMethod.PUT)
    @ResponseBody
    @DecisionConfigChecker
    @DecisionControllerLog(type = "Dec-Module-Privilege_Manager", item = "Dec-Basic_Global_Settings", operate = "Dec-Log_Update")
    public Response setAuthorityConfig(HttpServletRequest req, HttpServletResponse res,
                                       @PathVariable("version") String version, @RequestBody AuthorityConfigBean authorityConfigBean) throws Exception {
        // The bean is passed whole to the service; success is returned whenever that call does not
        // throw.
        AuthorityService.getInstance().setAuthorityConfig(authorityConfigBean);
        return Response.success();
    }
}
