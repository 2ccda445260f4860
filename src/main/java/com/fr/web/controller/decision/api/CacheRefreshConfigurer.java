package com.fr.web.controller.decision.api;

import com.fr.decision.webservice.interceptor.DecisionCacheRefreshInterceptor;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Registers the interceptor that clears the caches named by DecisionCacheRefresh; found by the
 * start's component scan of the resources.
 */
@Configuration
public class CacheRefreshConfigurer implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new DecisionCacheRefreshInterceptor());
    }
}
