/*
 * Clears the entry caches named by a handler method's DecisionCacheRefresh once the call has
 * completed successfully.
 */
package com.fr.decision.webservice.interceptor;

import com.fr.decision.webservice.annotation.DecisionCacheRefresh;
import com.fr.decision.webservice.v10.entry.cache.EntryCache;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Carries out {@link DecisionCacheRefresh}: after a marked call that ended without an exception,
 * the caches it names are cleared.
 */
public class DecisionCacheRefreshInterceptor implements HandlerInterceptor {

    @Override
    public void afterCompletion(HttpServletRequest req, HttpServletResponse res, Object handler, Exception ex) {
        // A call that threw, a handler that is not a controller method, or a response status of
        // 400 or above leaves every cache untouched.
        if (ex != null || !(handler instanceof HandlerMethod) || res.getStatus() >= 400) {
            return;
        }
        // Only the method's own annotation counts here, unlike the class fallback in
        // AnnotationInterceptor.find.
        DecisionCacheRefresh refresh = ((HandlerMethod) handler).getMethodAnnotation(DecisionCacheRefresh.class);
        if (refresh != null) {
            for (Class<?> cacheClass : refresh.cacheClass()) {
                EntryCache.clear(cacheClass);
            }
        }
    }
}
