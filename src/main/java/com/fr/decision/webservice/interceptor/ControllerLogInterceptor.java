/*
 * Writes an operation record for each completed call marked with DecisionControllerLog, taken from
 * the method or else its class. The user name comes from the login that LoginStatusInterceptor
 * left on the request, else from the login service reading the request. The record goes to the
 * metrics registry with the client IP, the annotation's type, item and operate values, and the
 * success flag from succeeded.
 */
package com.fr.decision.webservice.interceptor;

import com.fr.decision.record.ControllerLogMessage;
import com.fr.decision.webservice.annotation.DecisionControllerLog;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.intelli.record.MetricRegistry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Carries out {@link DecisionControllerLog}: when the call has ended an operation record goes to
 * the metrics store, with the request line and query when its parameters are recorded.
 */
public class ControllerLogInterceptor extends AnnotationInterceptor {

    @Override
    public void afterCompletion(HttpServletRequest req, HttpServletResponse res, Object handler, Exception ex) {
        DecisionControllerLog log = find(handler, DecisionControllerLog.class);
        if (log == null) {
            return;
        }
        // The attribute is absent when no login check ran for this call, or when the check was not
        // required.
        LoginClientBean client = (LoginClientBean) req.getAttribute(LoginStatusInterceptor.LOGIN_CLIENT);
        String username = client != null ? client.getUsername() : LoginService.getInstance().getCurrentUserNameFromRequest(req);
        String detail = null;
        // For example, GET /decision/v10/users?page=1 is stored as "GET
        // /decision/v10/users?page=1". Without a query string the "?" is left out.
        if (log.recordParam()) {
            detail = req.getMethod() + " " + req.getRequestURI() + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
        }
        MetricRegistry.getMetric().submit(ControllerLogMessage.build(username, WebServiceUtils.getIpInfoFromRequest(req),
                log.type(), log.item(), log.operate(), detail, succeeded(req, ex)));
    }
}
