package com.fr.decision.webservice.v10.entry.cache;

/**
 * The cache of the single directory nodes built for users.
 */
public class EntryTreeNodeCache extends EntryCache {

    /**
     * The only instance. It registers itself in EntryCache when the class loads.
     */
    private static final EntryTreeNodeCache INSTANCE = new EntryTreeNodeCache();

    private EntryTreeNodeCache() {
    }

    public static EntryTreeNodeCache getInstance() {
        return INSTANCE;
    }
}
