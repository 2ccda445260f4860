package com.fr.decision.webservice.v10.entry.cache;

/**
 * The cache of the single home page nodes built for users.
 */
public class HomePageNodeCache extends EntryCache {

    /**
     * The only instance. It registers itself in EntryCache when the class loads.
     */
    private static final HomePageNodeCache INSTANCE = new HomePageNodeCache();

    private HomePageNodeCache() {
    }

    public static HomePageNodeCache getInstance() {
        return INSTANCE;
    }
}
