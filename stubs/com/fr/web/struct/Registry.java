// Stand-in for the platform's web page parts: the children that plug-ins hang under a component.
package com.fr.web.struct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The atoms registered as children of a component class, in the order they were registered.
 */
public class Registry {

    private static final Map<Class<? extends Atom>, List<Atom>> CHILDREN = new ConcurrentHashMap<Class<? extends Atom>, List<Atom>>();

    /**
     * The atoms registered under the component class; none when nothing was registered.
     */
    public static Atom[] getChildren(Class<? extends Atom> parent) {
        List<Atom> children = CHILDREN.get(parent);
        if (children == null) {
            return new Atom[0];
        }
        return new ArrayList<Atom>(children).toArray(new Atom[0]);
    }

    /**
     * Hangs the atom under the component class (called by the plug-ins that add page parts).
     */
    public static void register(Class<? extends Atom> parent, Atom child) {
        List<Atom> children = CHILDREN.get(parent);
        if (children == null) {
            CHILDREN.putIfAbsent(parent, new CopyOnWriteArrayList<Atom>());
            children = CHILDREN.get(parent);
        }
        children.add(child);
    }
}
