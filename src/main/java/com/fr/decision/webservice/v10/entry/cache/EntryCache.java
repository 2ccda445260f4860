package com.fr.decision.webservice.v10.entry.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of entry data built for the pages, by key. Each kind of cache is one instance, found by
 * its class, so that {@code DecisionCacheRefresh} can name the caches a change makes stale.
 */
public abstract class EntryCache {

    /**
     * There is one registered cache per class. Lookups by class go through this map.
     */
    private static final Map<Class<?>, EntryCache> CACHES = new ConcurrentHashMap<Class<?>, EntryCache>();

    /**
     * ConcurrentHashMap rejects null keys and values, so get, put and clear throw on a null key.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    protected EntryCache() {
        // The cache registers itself by its runtime class. A second instance of the same class
        // would replace the first in the registry.
        CACHES.put(getClass(), this);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void clear() {
        values.clear();
    }

    /**
     * Clears the cache of the class; a class with no cache is passed over.
     */
    public static void clear(Class<?> cacheClass) {
        // A cache class never loaded has no entry yet, and also holds nothing to clear.
        EntryCache cache = CACHES.get(cacheClass);
        if (cache != null) {
            cache.clear();
        }
    }
}
