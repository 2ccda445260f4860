package com.fr.decision.webservice.interceptor;

import com.fr.decision.webservice.annotation.DecisionCacheRefresh;
import com.fr.event.EventDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Carries out {@link DecisionCacheRefresh}: after the call succeeded each named cache is told to
 * refresh through {@link DecisionCacheRefreshEvent}.
 */
public class CacheRefreshInterceptor extends AnnotationInterceptor {

    @Override
    public void afterCompletion(HttpServletRequest req, HttpServletResponse res, Object handler, Exception ex) {
        DecisionCacheRefresh refresh = find(handler, DecisionCacheRefresh.class);
        if (refresh != null && succeeded(req, ex)) {
            for (Class<?> cache : refresh.cacheClass()) {
                EventDispatcher.fire(DecisionCacheRefreshEvent.Refresh, cache);
            }
        }
    }
}
