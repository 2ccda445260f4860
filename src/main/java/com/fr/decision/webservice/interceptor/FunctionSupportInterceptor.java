package com.fr.decision.webservice.interceptor;

import com.fr.decision.webservice.annotation.FunctionSupport;
import com.fr.decision.webservice.exception.general.FunctionNotSupportException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Carries out {@link FunctionSupport}: a call whose function the installed licence does not hold
 * is refused with {@link FunctionNotSupportException}.
 */
public class FunctionSupportInterceptor extends AnnotationInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest req, HttpServletResponse res, Object handler) throws Exception {
        FunctionSupport support = find(handler, FunctionSupport.class);
        // The check runs before the handler, so a refused call does nothing. The exception carries
        // the function's locale key for the message, and every other call goes on.
        if (support != null && !support.function().isSupport()) {
            throw new FunctionNotSupportException(support.function().getLocaleKey());
        }
        return true;
    }
}
