package com.fr.decision.webservice.interceptor;

import com.fr.data.NetworkHelper;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.annotation.DecisionConfigChecker;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.VisitRefer;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.interceptor.detector.impl.ServerConfigVisitDetector;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Carries out {@link LoginStatusChecker}, {@link VisitRefer} and {@link DecisionConfigChecker}:
 * a call marked with any of them needs a valid login token (from the checker's token resource,
 * else the Authorization header or the cookie), unless its login checker says
 * {@code required = false}. A management module ({@code VisitRefer.refer}) and a config change are
 * for those the {@link ServerConfigVisitDetector} permits (the super admins). The login is kept in the request attribute {@link #LOGIN_CLIENT}.
 */
public class LoginStatusInterceptor extends AnnotationInterceptor {

    /**
     * ControllerLogInterceptor reads the login of the call from this key.
     */
    public static final String LOGIN_CLIENT = "decision.loginClient";

    @Override
    public boolean preHandle(HttpServletRequest req, HttpServletResponse res, Object handler) throws Exception {
        LoginStatusChecker login = find(handler, LoginStatusChecker.class);
        VisitRefer visit = find(handler, VisitRefer.class);
        DecisionConfigChecker config = find(handler, DecisionConfigChecker.class);
        // An explicit required = false opens the call even when VisitRefer or
        // DecisionConfigChecker is also present. A call with none of the three needs no login.
        if ((login != null && !login.required()) || (login == null && visit == null && config == null)) {
            return true;
        }
        String token;
        if (login != null) {
            // The checker's own token resource is used alone, without the header-then-cookie
            // fallback.
            token = login.tokenResource().getToken(req);
        } else {
            // The header is tried first, and the cookie only when the header gives an empty token.
            token = TokenResource.HEADER.getToken(req);
            if (StringUtils.isEmpty(token)) {
                token = TokenResource.COOKIE.getToken(req);
            }
        }
        // The token is checked together with the terminal of the request, worked out from its
        // device.
        LoginClientBean client = LoginService.getInstance().loginStatusValid(token,
                TerminalHandler.getTerminal(req, NetworkHelper.getDevice(req)));
        // The attribute is set before the admin check, so a call refused below still has its login
        // available to the log.
        req.setAttribute(LOGIN_CLIENT, client);
        // A VisitRefer with required false or an empty refer asks only for a login, not for admin
        // rights.
        boolean module = visit != null && visit.required() && StringUtils.isNotEmpty(visit.refer());
        if ((module || config != null) && !ServerConfigVisitDetector.SYSTEM_CONFIG.permit(client.getUserId())) {
            throw new NoPrivilegeException();
        }
        return true;
    }
}
