/*
 * Keeps registered GC kinds in one static list shared by all callers; getGcTypes returns the list
 * itself, not a copy.
 */
package com.fr.decision.system.monitor.gc.type;

import java.util.ArrayList;
import java.util.List;

public class GcTypeFactory {
    private static List<BaseGcType> gcTypes = new ArrayList<BaseGcType>();

    public static List<BaseGcType> getGcTypes() {
        return gcTypes;
    }

    /**
     * 系统内置的类型
     */
    public static void registerGcType(BaseGcType gcType) {
        // Duplicates are not checked, so registering a kind twice puts it in the list twice.
        GcTypeFactory.gcTypes.add(gcType);
    }

    /**
     * 清空已注册的类型
     */
    public static void reset() {
        gcTypes.clear();
    }
}
