/*
 * Builds a snapshot of node, JVM, OS and hardware facts in a map keyed by fixed names. The first
 * call to getContainerMessage runs each add method in turn, and later calls return the cached
 * values. Some probes write a temporary file or run an external command with a 30 s timeout, so
 * the first call can be slow. The result is a read-only view of the internal map.
 */
package com.fr.decision.system.monitor.container;

import com.fr.cluster.ClusterBridge;
import com.fr.decision.system.monitor.EstimateMonitor;
import com.fr.general.CommonIOUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.process.ExecuteResult;
import com.fr.general.process.LocalCommandExecutorService;
import com.fr.general.process.LocalCommandExecutorServiceImpl;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.core.ServerDetector;
import com.fr.stable.os.AbstractOperatingSystem;
import com.fr.stable.os.Arch;
import com.fr.stable.os.OperatingSystem;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerMessageCollector {
    /**
     * Filled lazily on the first getContainerMessage call and never cleared.
     */
    private Map<String, Object> containerMessage = new HashMap<String, Object>();

    private static final long ONE_MB = 1024 * 1024;
    /**
     * Returned as the disk size or usage when no file-system root matches the Windows drive
     * letter.
     */
    private static final long ERROR_SPACE = 0;
    private static final char ONE_BYTE = 0;
    private static final double BACKWARDS = 1.0;
    private static final double ERROR_SPEED = -1.0;

    /**
     * Both 64-bit architectures report "64", so x86_64 and ARM cannot be told apart by SYSTEM_NUM.
     */
    private static final String X86 = "32";
    private static final String X86_64 = "64";
    private static final String AARCH64 = "64";
    private static final String UNKNOWN = "unknown";

    /**
     * Caps each external command at 30 seconds.
     */
    private static final long CMD_TIME_OUT = 30000L;

    /**
     * These keys are searched for in upper-cased command output, so they must be upper case.
     */
    private static final String LINUX_PRODUCT = "PRODUCT NAME";
    private static final String WINDOWS_PRODUCT = "NAME";
    private static final String MAC_PRODUCT = "PRODUCT-NAME";

    private static final String NODE = "node";
    private static final String CONTAINER_MEM = "containerMem";
    private static final String CPU = "cpu";
    private static final String DISK = "disk";
    private static final String DISK_USED = "diskUsed";
    private static final String JDK_VERSION = "jdkVersion";
    private static final String CONTAINER_VERSION = "containerVersion";
    private static final String MACHINE_MEM = "machineMem";
    private static final String SYSTEM = "system";
    private static final String SYSTEM_NUM = "systemNum";
    private static final String ARCH = "arch";
    private static final String DISK_SPEED = "diskSpeed";
    private static final String BUILD_NO = "buildNO";
    private static final String SERVER_TYPE = "serverType";
    private static final String GC_TYPE = "gcType";


    public Map<String, Object> getContainerMessage() {
        // Every probe except container memory always puts a key, so after one full pass the map is
        // nonempty and the probes do not run again.
        if (containerMessage.isEmpty()) {
            addNodeInfo();
            addContainerMemInfo();
            addCPUInfo();
            addDiskInfo();
            addDiskUsedInfo();
            addJdkVersionInfo();
            addContainerVersionInfo();
            addMachineMemInfo();
            addSystemInfo();
            addSystemNumInfo();
            addArchInfo();
            addDiskSpeedInfo();
            addBuildNOInfo();
            addServerType();
            addGCType();
        }
        // This is a read-only view over the live map rather than a copy.
        return Collections.unmodifiableMap(containerMessage);
    }

    private void addNodeInfo() {
        // Outside cluster mode the node name is the empty string.
        String node = ClusterBridge.isClusterMode() ? ClusterBridge.getView().getCurrent().getName() : "";
        containerMessage.put(NODE, node);
    }

    private void addContainerMemInfo() {
        try {
            // If the estimate throws, the key is left out rather than set to a default.
            containerMessage.put(CONTAINER_MEM, EstimateMonitor.getInstance().getMemory());
        } catch (Exception ignore) {
        }
    }

    private void addCPUInfo() {
        containerMessage.put(CPU, Runtime.getRuntime().availableProcessors());
    }

    private void addDiskInfo() {
        containerMessage.put(DISK, getDiskInfo());
    }

    private void addDiskUsedInfo() {
        containerMessage.put(DISK_USED, getDiskUsedInfo());
    }

    private void addJdkVersionInfo() {
        containerMessage.put(JDK_VERSION, System.getProperty("java.version"));
    }

    private void addContainerVersionInfo() {
        containerMessage.put(CONTAINER_VERSION, ServerDetector.getCurrentServer().getName());
    }

    private void addMachineMemInfo() {
        // Converts bytes to MB using the com.sun bean, so 17179869184 bytes becomes 16384.
        containerMessage.put(MACHINE_MEM, ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize() / ONE_MB);
    }

    private void addSystemInfo() {
        containerMessage.put(SYSTEM, OperatingSystem.getOperatingSystem().getDetailedString());
    }

    private void addSystemNumInfo() {
        containerMessage.put(SYSTEM_NUM, getSystemNum());
    }

    private void addArchInfo() {
        containerMessage.put(ARCH, OperatingSystem.getOperatingSystem().getArch().getName());
    }

    private void addDiskSpeedInfo() {
        containerMessage.put(DISK_SPEED, getDiskSpeed());
    }

    private void addBuildNOInfo() {
        containerMessage.put(BUILD_NO, GeneralUtils.readBuildNO());
    }

    private void addServerType() {
        containerMessage.put(SERVER_TYPE, execGetServerType());
    }

    private void addGCType() {
        containerMessage.put(GC_TYPE, getGCType());
    }

    private long getDiskInfo() {
        File[] roots = File.listRoots();
        AbstractOperatingSystem os = OperatingSystem.getOperatingSystem();
        if (os.getType() == OperatingSystem.WINDOWS) {
            // Takes the text before the first colon of the web root's real path, so "C:/app" gives
            // "C". That letter is then matched against root paths such as "C:\".
            String driveLetter = ResourceIOUtils.getRealPath("/").split(":")[0];

            for (File root : roots) {
                if (root.getPath().startsWith(driveLetter)) {
                    return root.getTotalSpace() / ONE_MB;
                }
            }
            return ERROR_SPACE;
        }
        // On Unix-like systems File.listRoots returns the single root "/".
        File root = roots[0];
        return root.getTotalSpace() / ONE_MB;
    }

    private long getDiskUsedInfo() {
        File[] roots = File.listRoots();
        AbstractOperatingSystem os = OperatingSystem.getOperatingSystem();
        if (os.getType() == OperatingSystem.WINDOWS) {
            String driveLetter = ResourceIOUtils.getRealPath("/").split(":")[0];

            for (File root : roots) {
                if (root.getPath().startsWith(driveLetter)) {
                    // Used space is total minus usable, so space not available to this JVM counts
                    // as used.
                    return (root.getTotalSpace() - root.getUsableSpace()) / ONE_MB;
                }
            }
            return ERROR_SPACE;
        }
        File root = roots[0];
        return (root.getTotalSpace() - root.getUsableSpace()) / ONE_MB;
    }

    private String getSystemNum() {
        Arch arch = OperatingSystem.getOperatingSystem().getArch();
        // Any other architecture reports "unknown".
        if (Arch.x86.equals(arch)) {
            return X86;
        }
        if (Arch.x86_64.equals(arch)) {
            return X86_64;
        }
        if (Arch.ARM.equals(arch)) {
            return AARCH64;
        }

        return UNKNOWN;
    }

    private double getDiskSpeed() {
        File tmp = null;
        PrintWriter wr = null;
        try {
            // Creates the file in the default temp directory, and the finally block deletes it.
            tmp = File.createTempFile("delete", "me");
            wr = new PrintWriter(tmp);
            double startTime = System.currentTimeMillis();
            // Writes ONE_MB NUL chars through the PrintWriter. The end time is read before close,
            // so the final buffer flush falls outside the timed span.
            for (int i = 0; i < ONE_MB; i++) {
                wr.print(ONE_BYTE);
            }
            double endTime = System.currentTimeMillis();
            // The result is in megabytes per second: 1 / elapsed ms × 1000, so 250 ms gives 4.0.
            // Because the arithmetic is double, 0 ms gives Infinity.
            return BACKWARDS / (endTime - startTime) * 1000L;
        } catch (IOException e) {
            // Returns -1.0 when the temp file cannot be created or opened.
            return ERROR_SPEED;
        } finally {
            if (wr != null) {
                wr.close();
            }
            CommonIOUtils.deleteFile(tmp);
        }
    }

    private String execGetServerType() {
        LocalCommandExecutorService service = new LocalCommandExecutorServiceImpl();
        AbstractOperatingSystem os = OperatingSystem.getOperatingSystem();
        try {
            if (os.getType() == OperatingSystem.LINUX) {
                // dmidecode type 1 prints system information, including a "Product Name:" line.
                String[] cmd = new String[]{"dmidecode", "-t", "1"};
                ExecuteResult result = service.executeCommand(cmd, CMD_TIME_OUT);
                return queryResultByKey(result, LINUX_PRODUCT);
            }
            if (os.getType() == OperatingSystem.WINDOWS) {
                // wmic prints key=value lines, so the "Name=" line holds the product.
                String[] cmd = new String[]{"wmic", "csproduct", "list", "full"};
                ExecuteResult result = service.executeCommand(cmd, CMD_TIME_OUT);
                return queryResultByKey(result, WINDOWS_PRODUCT);
            }
            // Any OS other than Linux, Windows or macOS gets "" without running a command.
            if (os.getType() != OperatingSystem.MACOS) {
                return "";
            }
            // ioreg prints the model as "product-name" = <"...">, which queryResultByKey strips of
            // quotes and angle brackets.
            String[] cmd = new String[]{"ioreg", "-d2", "-c", "IOPlatformExpertDevice"};
            ExecuteResult result = service.executeCommand(cmd, CMD_TIME_OUT);
            return queryResultByKey(result, MAC_PRODUCT);
        } catch (Throwable t) {
            FineLoggerFactory.getLogger().error(t.getMessage(), t);
            return "";
        }
    }

    private String queryResultByKey(ExecuteResult result, String key) {
        // Only exit code -1 is treated as failure, so output from other nonzero exit codes is
        // still parsed.
        if (result.getExitCode() != -1 && result.getExecuteOut() != null) {
            String[] tempOut = result.getExecuteOut().toUpperCase().split("\n");
            for (String line : tempOut) {
                if (line.contains(key)) {
                    // The first line containing the key wins. For example, "NAME=VIRTUAL MACHINE"
                    // loses "NAME" and "=", leaving "VIRTUAL MACHINE". The value stays
                    // upper-cased.
                    return line.replaceAll(key, "").replaceAll(":", "").replaceAll("=", "")
                            .replaceAll("\"", "").replaceAll("<", "").replaceAll(">", "").trim();
                }
            }
        }

        return "";
    }

    private String getGCType() {
        // Produces a JSON array string of collector names, such as ["G1 Young Generation","G1 Old
        // Generation"] under G1.
        JSONArray gcType = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
        List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
        for (GarbageCollectorMXBean garbageCollectorMXBean : garbageCollectorMXBeans) {
            gcType.add(garbageCollectorMXBean.getName());
        }
        return gcType.toString();
    }
}
