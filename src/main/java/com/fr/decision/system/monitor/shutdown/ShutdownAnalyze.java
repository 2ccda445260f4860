/*
 * Records why the previous process ended and prepares evidence for the current run. Signal
 * handlers and a shutdown hook write a shutdown file with the pid, start time, uptime and signal
 * name. At start, files left by the previous run are read: a shutdown file is reported as is,
 * while on Linux a lone launch file triggers a search of the system log for an out-of-memory kill
 * of that pid. The pid directory is then cleared and a fresh launch file is written, so the
 * analysis must read the old files before the clearing.
 */
package com.fr.decision.system.monitor.shutdown;

import com.fr.cluster.ClusterBridge;
import com.fr.general.IOUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSON;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.os.AbstractOperatingSystem;
import com.fr.stable.os.OperatingSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class ShutdownAnalyze {

    /**
     * Resolved once when the class loads. It decides which signals are trapped and whether the OOM
     * check runs.
     */
    private static final AbstractOperatingSystem os = OperatingSystem.getOperatingSystem();
    private static final String HUP = "HUP";
    private static final String TRAP = "TRAP";
    private static final String TTIN = "TTIN";
    private static final String TTOU = "TTOU";
    private static final String XCPU = "XCPU";
    private static final String VTALRM = "VTALRM";
    private static final String PROF = "PROF";
    private static final String INT = "INT";
    private static final String ABRT = "ABRT";
    private static final String TERM = "TERM";
    private static final String EXIT = "EXIT";
    private static final String OOM = "OOM";


    private static final String CLOUDS = "clouds";
    /**
     * The shutdown and launch files both live in the "pid" directory under assist/clouds, resolved
     * through ResourceIOUtils.
     */
    private static final String CLOUDS_PATH = StableUtils.pathJoin("assist", CLOUDS);
    private static final String TEMP_DIR = "pid";
    private static final String SHUTDOWN_FILE = "shutdown.json";
    private static final String LAUNCH_FILE = "launch.json";

    private static final String SYSTEM_LOG = "/var/log/messages";
    /**
     * Matching is case-insensitive because each log line is lowercased before it is checked
     * against these lowercase phrases.
     */
    private static final String OUT_OF_MEMORY = "out of memory";
    private static final String KILL_PROCESS = "kill process";

    private static final int BUFFER = 1024;

    public void start() {
        //第一步注册信号量捕捉事件
        registerSignal();
        //第二步注册hook
        registerShutdownHook();
        //第三步分析上次宕机情况
        saveToSwift();
        //第四步清理pid文件夹
        clearTempDir();
        //第五步写入launch文件
        writeLaunchFile();
    }

    private void registerSignal() {
        // The handler records the signal name, then exits. The exit runs the shutdown hook, whose
        // EXIT write returns early because the file already exists, so the signal name is kept.
        SignalHandler mySignalHandler = new SignalHandler() {
            public void handle(Signal signal) {
                String signalName = signal.getName();
                writeShutdownFile(signalName);
                System.exit(0);
            }
        };
        try {
            // These signals are trapped only on Linux and macOS. INT, ABRT and TERM are trapped on
            // every OS.
            if (os.getType() == OperatingSystem.LINUX || os.getType() == OperatingSystem.MACOS) {
                Signal.handle(new Signal(HUP), mySignalHandler);
                Signal.handle(new Signal(TTIN), mySignalHandler);
                Signal.handle(new Signal(TTOU), mySignalHandler);
                Signal.handle(new Signal(XCPU), mySignalHandler);
                Signal.handle(new Signal(VTALRM), mySignalHandler);
                Signal.handle(new Signal(PROF), mySignalHandler);
            }
            Signal.handle(new Signal(INT), mySignalHandler);
            Signal.handle(new Signal(ABRT), mySignalHandler);
            Signal.handle(new Signal(TERM), mySignalHandler);
        } catch (IllegalArgumentException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    private void registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                writeShutdownFile(EXIT);
            }
        }));
    }

    private void writeShutdownFile(String signalName) {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        // On common JVMs the runtime name is "pid@host", so for example "12345@server" yields
        // "12345".
        String pid = runtimeMXBean.getName().split("@")[0];
        long startTime = runtimeMXBean.getStartTime();
        long upTime = runtimeMXBean.getUptime();
        String filePath = StableUtils.pathJoin(CLOUDS_PATH, TEMP_DIR, SHUTDOWN_FILE);
        //文件存在无需再写一份
        if (ResourceIOUtils.exist(filePath)) {
            return;
        }
        JSONObject jsonObject = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
        jsonObject.put("pid", pid);
        jsonObject.put("startTime", startTime);
        jsonObject.put("upTime", upTime);
        jsonObject.put("signalName", signalName);
        ResourceIOUtils.write(filePath, jsonObject.toString());
    }

    private void saveToSwift() {
        // A node name is recorded only in cluster mode; otherwise it is an empty string.
        String node = ClusterBridge.isClusterMode() ? ClusterBridge.getView().getCurrent().getName() : "";
        String shutdownFile = StableUtils.pathJoin(CLOUDS_PATH, TEMP_DIR, SHUTDOWN_FILE);
        String launchFile = StableUtils.pathJoin(CLOUDS_PATH, TEMP_DIR, LAUNCH_FILE);
        if (ResourceIOUtils.exist(shutdownFile)) {
            //存在shutdown文件代表进程是收到信号或正常退出的，不是OOM
            try {
                JSONObject jsonObject = (JSONObject) JSONFactory.createJSON(JSON.OBJECT, IOUtils.inputStream2String(ResourceIOUtils.read(shutdownFile)));
                if (jsonObject != null && !jsonObject.isEmpty()) {
                    String pid = jsonObject.optString("pid");
                    long startTime = jsonObject.optLong("startTime");
                    long upTime = jsonObject.optLong("upTime");
                    String signalName = jsonObject.optString("signalName");
                    new ShutdownRecordCollector(node, pid, startTime, upTime, signalName).collect();
                }
            } catch (UnsupportedEncodingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
        } else if (ResourceIOUtils.exist(launchFile) && os.getType() == OperatingSystem.LINUX) {
            //不存在shutdown文件代表进程被操作系统杀死，只在linux下检查OOM
            try {
                JSONObject jsonObject = (JSONObject) JSONFactory.createJSON(JSON.OBJECT, IOUtils.inputStream2String(ResourceIOUtils.read(launchFile)));
                if (jsonObject != null && !jsonObject.isEmpty()) {
                    String pid = jsonObject.optString("pid");
                    long startTime = jsonObject.optLong("startTime");
                    if (OOMKiller(pid)) {
                        // Uptime is unknown for a killed process, so -1 is recorded.
                        new ShutdownRecordCollector(node, pid, startTime, -1, OOM).collect();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Scans the system log line by line and returns true at the first line containing both the
     * out-of-memory phrase, the kill phrase and the pid. It returns false when no line matches or
     * the log cannot be read.
     */
    private boolean OOMKiller(String pid) {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = new FileInputStream(SYSTEM_LOG);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader, BUFFER);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.toLowerCase();
                if (line.contains(OUT_OF_MEMORY) && line.contains(KILL_PROCESS) && line.contains(pid)) {
                    return true;
                }
            }
            //在/var/log中不能查到该pid被kill的信息
            return false;
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
            return false;
        } finally {
            // Each close has its own try, so a failure closing one stream still lets the other be
            // closed.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Deletes the whole pid directory, including the previous run's shutdown and launch files, so
     * the next start sees only files from this run.
     */
    private void clearTempDir() {
        String tempFolder = ResourceIOUtils.getRealPath(StableUtils.pathJoin(CLOUDS_PATH, TEMP_DIR));
        File tempFolderFile = new File(tempFolder);
        if (tempFolderFile.isDirectory()) {
            CommonUtils.deleteFile(tempFolderFile);
        }
    }

    private void writeLaunchFile() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        String pid = runtimeMXBean.getName().split("@")[0];
        long startTime = runtimeMXBean.getStartTime();
        String filePath = StableUtils.pathJoin(CLOUDS_PATH, TEMP_DIR, LAUNCH_FILE);
        //文件存在无需再写一份
        if (ResourceIOUtils.exist(filePath)) {
            return;
        }
        JSONObject jsonObject = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
        jsonObject.put("pid", pid);
        jsonObject.put("startTime", startTime);
        ResourceIOUtils.write(filePath, jsonObject.toString());
    }
}
