package com.fr.decision.webservice.v10.entry.cache;

/**
 * The cache of the directory trees built for users.
 */
public class EntryTreeCache extends EntryCache {

    /**
     * The only instance. It registers itself in EntryCache when the class loads.
     */
    private static final EntryTreeCache INSTANCE = new EntryTreeCache();

    private EntryTreeCache() {
    }

    public static EntryTreeCache getInstance() {
        return INSTANCE;
    }
}
