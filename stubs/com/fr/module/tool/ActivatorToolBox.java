// Stand-in for the platform's activator helpers: the sandboxed registry list that the files make.
package com.fr.module.tool;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's activator helpers. A sandboxed list is a registry that modules add
 * to while others walk it: it holds the given list's items, accepts only items of the array's
 * element type, and each walk sees the items as they were when it began.
 */
public class ActivatorToolBox {

    private ActivatorToolBox() {
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> sandbox(List<T> list, T[] type) {
        Class<T> elementType = (Class<T>) type.getClass().getComponentType();
        return Collections.checkedList(new CopyOnWriteArrayList<T>(list), elementType);
    }
}
