package com.fr.decision;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The extensions added to the decision app by plug-ins, by mark string (for example
 * "AccessProvider").
 */
public class ExtraDecisionClassManager {

    private static final ExtraDecisionClassManager INSTANCE = new ExtraDecisionClassManager();

    private final Map<String, Set<Object>> extensions = new HashMap<String, Set<Object>>();

    public static ExtraDecisionClassManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Set<T> getArray(String mark) {
        // Returns a copy, so callers can iterate while plug-ins add. An unknown mark gives an
        // empty set. Elements are not checked against T, so a mismatch fails where the caller uses
        // them.
        Set<Object> set = extensions.get(mark);
        return set == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>((Set<T>) set);
    }

    public synchronized void addExtension(String mark, Object extension) {
        Set<Object> set = extensions.get(mark);
        if (set == null) {
            set = new LinkedHashSet<Object>();
            extensions.put(mark, set);
        }
        // Insertion order is kept, and an extension equal to one already under the mark is not
        // added twice.
        set.add(extension);
    }

    /**
     * Drops every extension, before the running plug-ins' extensions are added anew.
     */
    public synchronized void clear() {
        extensions.clear();
    }
}
