/*
 * Process-wide rolling buffer of the latest CPU samples. Both add methods append at the tail and
 * drop the head once the list passes 61 entries. Each method locks the single instance, so adds
 * and the copying read never interleave.
 */
package com.fr.decision.system.monitor.realtime;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * CPU信息实时存储类
 *
 */
public class RealTimeCPUInfo {
    private LinkedList<CPUInfo> linkedList = new LinkedList<CPUInfo>();

    private static RealTimeCPUInfo realTimeCPUInfo = new RealTimeCPUInfo();

    public static RealTimeCPUInfo getInstance() {
        return realTimeCPUInfo;
    }

    @Deprecated
    public synchronized void addCpuInfo(long time, double cpuRatio) {
        CPUInfo cpuInfo = new CPUInfo();
        cpuInfo.setTime(time);
        cpuInfo.setCpuRatio(cpuRatio);
        linkedList.add(cpuInfo);
        // Example: the 62nd add grows the list to 62, then remove() drops the oldest sample,
        // leaving 61.
        if (linkedList.size() > 61) {
            linkedList.remove();
        }
    }

    public synchronized void addCpuInfo(CPUInfo cpuInfo) {
        linkedList.add(cpuInfo);
        if (linkedList.size() > 61) {
            linkedList.remove();
        }
    }

    /**
     * Returns a copy of the list taken under this lock, so callers read it while adds go on.
     */
    public synchronized Map<String, LinkedList<CPUInfo>> getRealTimeCPUInfo() throws Exception {
        Map<String, LinkedList<CPUInfo>> result = new HashMap<String, LinkedList<CPUInfo>>();
        result.put("cpuInfo", new LinkedList<CPUInfo>(linkedList));
        return result;
    }
}
