package com.fr.decision.webservice.interceptor;

import com.fr.decision.system.monitor.MemoryAlarm;
import org.springframework.web.servlet.HandlerInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the memory alarm's request check before each call: a template request that the check sends
 * to the waiting page goes no further.
 */
public class MemoryAlarmInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest req, HttpServletResponse res, Object handler) throws Exception {
        // A true result means the check has already sent the response (the waiting page), so the
        // chain stops and the handler is not run.
        return !MemoryAlarm.getInstance().doSessionCheck(req, res);
    }
}
