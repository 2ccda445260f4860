package com.fr.decision.system.monitor.realtime;

/**
 * One CPU sample: when it was taken and the share of CPU in use then (0 to 1).
 */
public class CPUInfo {

    private long time;

    /**
     * A share, not a percent: 0.25 is a quarter of the CPU.
     */
    private double cpuRatio;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getCpuRatio() {
        return cpuRatio;
    }

    public void setCpuRatio(double cpuRatio) {
        this.cpuRatio = cpuRatio;
    }
}
