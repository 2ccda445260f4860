package com.fr.decision.system.monitor.realtime;

import com.fr.log.FineLoggerFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Takes a CPU and a heap memory sample every second into {@link RealTimeCPUInfo} and
 * {@link RealTimeMemoryInfo}, which keep the last minute of them.
 */
public class RealTimeUsageSampler {

    private static final long PERIOD_SECONDS = 1L;

    private static final RealTimeUsageSampler INSTANCE = new RealTimeUsageSampler();

    private ScheduledExecutorService executor;

    public static RealTimeUsageSampler getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // A second start starts no second executor.
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "real-time-usage-sampler");
                // A daemon, so the sampler never keeps the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
        // No initial delay, so the first sample is taken at once.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    sample();
                } catch (Throwable t) {
                    FineLoggerFactory.getLogger().warn(t.getMessage(), t);
                }
            }
        }, 0L, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Takes one sample of each. The CPU share is this machine's recent load as the JVM reports it
     * (negative while the JVM cannot tell yet, which is kept as 0).
     */
    public void sample() {
        // One timestamp shared by the CPU and memory samples.
        long now = System.currentTimeMillis();
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        CPUInfo cpuInfo = new CPUInfo();
        cpuInfo.setTime(now);
        cpuInfo.setCpuRatio(Math.max(0.0, os.getSystemCpuLoad()));
        RealTimeCPUInfo.getInstance().addCpuInfo(cpuInfo);
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        MemoryInfo memoryInfo = new MemoryInfo();
        memoryInfo.setTime(now);
        memoryInfo.setUsedMemory(heap.getUsed());
        // The heap's maximum is -1 when undefined, so the runtime's maximum is used then.
        memoryInfo.setMaxMemory(heap.getMax() > 0 ? heap.getMax() : Runtime.getRuntime().maxMemory());
        RealTimeMemoryInfo.getInstance().addMemoryInfo(memoryInfo);
    }
}
