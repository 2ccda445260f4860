// Stand-in for the platform's registry of resource units added under a component (com.fr.web.struct.Registry).
package com.fr.web.struct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the registry of the units (of plugins, say) added under a component class.
 */
public class Registry {

    private static final Map<Class<?>, List<Atom>> CHILDREN = new ConcurrentHashMap<Class<?>, List<Atom>>();

    public static synchronized void register(Class<?> parent, Atom child) {
        CHILDREN.computeIfAbsent(parent, k -> new ArrayList<Atom>()).add(child);
    }

    public static synchronized Atom[] getChildren(Class<?> parent) {
        List<Atom> list = CHILDREN.get(parent);
        return list == null ? new Atom[0] : list.toArray(new Atom[0]);
    }
}
