package com.fr.decision.system.monitor.realtime;

/**
 * One memory sample of the JVM heap: when it was taken, the bytes in use and the most it may use.
 */
public class MemoryInfo {

    private long time;

    /**
     * In bytes. The used share is used divided by max, for example 512 MB of 2048 MB is 0.25.
     */
    private long usedMemory;

    private long maxMemory;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(long usedMemory) {
        this.usedMemory = usedMemory;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public void setMaxMemory(long maxMemory) {
        this.maxMemory = maxMemory;
    }
}
