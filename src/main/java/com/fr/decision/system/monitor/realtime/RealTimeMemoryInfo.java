/*
 * Process-wide rolling buffer of the latest memory samples, holding at most 61 entries with the
 * newest at the tail. Writers append and trim under the instance lock, and the reader returns a
 * snapshot taken under the same lock, keyed memoryInfo.
 */
package com.fr.decision.system.monitor.realtime;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 内存信息实时存储类
 *
 */
public class RealTimeMemoryInfo {
    private LinkedList<MemoryInfo> linkedList = new LinkedList<MemoryInfo>();

    private static RealTimeMemoryInfo realTimeMemoryInfo = new RealTimeMemoryInfo();

    public static RealTimeMemoryInfo getInstance() {
        return realTimeMemoryInfo;
    }

    @Deprecated
    public synchronized void addMemoryInfo(long time, long usedMemory, long maxMemory) {
        MemoryInfo memoryInfo = new MemoryInfo();
        memoryInfo.setMaxMemory(maxMemory);
        memoryInfo.setTime(time);
        memoryInfo.setUsedMemory(usedMemory);
        linkedList.add(memoryInfo);
        if (linkedList.size() > 61) {
            linkedList.remove();
        }
    }

    public synchronized void addMemoryInfo(MemoryInfo memoryInfo) {
        linkedList.add(memoryInfo);
        // Trim after each append keeps the size at 61 at most; remove() takes the oldest sample
        // from the head.
        if (linkedList.size() > 61) {
            linkedList.remove();
        }
    }

    /**
     * Returns a copy of the list taken under this lock, so readers do not share it with writers.
     */
    public synchronized Map<String, LinkedList<MemoryInfo>> getRealTimeMemoryInfo() throws Exception {
        Map<String, LinkedList<MemoryInfo>> result = new HashMap<String, LinkedList<MemoryInfo>>();
        result.put("memoryInfo", new LinkedList<MemoryInfo>(linkedList));
        return result;
    }

}
