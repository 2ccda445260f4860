package com.fr.decision.webservice.v10.entry.cache;

/**
 * The cache of the home pages built for users.
 */
public class HomePageCache extends EntryCache {

    /**
     * The only instance. It registers itself in EntryCache when the class loads.
     */
    private static final HomePageCache INSTANCE = new HomePageCache();

    private HomePageCache() {
    }

    public static HomePageCache getInstance() {
        return INSTANCE;
    }
}
