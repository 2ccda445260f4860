package com.fr.decision.webservice.interceptor;

import com.fr.event.Event;

/**
 * Fired with a cache class after a call marked {@code DecisionCacheRefresh} succeeded; the cache
 * listens and reloads.
 */
public enum DecisionCacheRefreshEvent implements Event<Class<?>> {
    Refresh
}
