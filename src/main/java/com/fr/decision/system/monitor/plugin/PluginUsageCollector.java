/*
 * Builds a flat, read-only summary of one plugin for usage reporting. getPluginUsage reads the
 * name, version, error description, registration state and running flag from the plugin context.
 * It adds an API string built by getPluginApi, which lists the interfaces implemented by each
 * runtime object the plugin exposes, each tagged with that object's API level.
 */
package com.fr.decision.system.monitor.plugin;

import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginRuntime;
import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.stable.fun.Level;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 单个插件的采集类
 *
 */
public class PluginUsageCollector {

    // 默认的插件暴露的接口
    private static final String DEFAULT_INTERFACE = "com.fr.plugin.basic.Closeable";

    private static final String FREE = "free";
    private static final String TRIAL = "trial";
    private static final String REGISTERED = "registered";
    private static final String REGISTERED_FAILED = "registered failed";
    private static final String UNDERLINE = "_";

    private static final String PLUGIN = "plugin";
    private static final String VERSION = "version";
    private static final String API = "API";
    private static final String OPERATION = "operation";
    private static final String REGISTER = "register";
    private static final String ENABLE = "enable";

    private PluginContext pluginContext;

    public PluginUsageCollector(PluginContext pluginContext) {
        this.pluginContext = pluginContext;
    }

    /**
     * 获取插件使用情况
     */
    public Map<String, Object> getPluginUsage() {
        Map<String, Object> pluginUsage = new HashMap<>();
        pluginUsage.put(PLUGIN, pluginContext.getName());
        pluginUsage.put(VERSION, pluginContext.getVersion());
        pluginUsage.put(API, getPluginApi());
        PluginBaseErrorCode errorCode = pluginContext.getErrorCode();
        // A plugin without an error code reports an empty operation string rather than null.
        pluginUsage.put(OPERATION, errorCode == null ? "" : errorCode.getDescription());
        pluginUsage.put(REGISTER, getRegisterInfo());
        pluginUsage.put(ENABLE, pluginContext.isRunning());
        // Returns a read-only view, so whoever receives the map cannot change the collected values
        // through it.
        return Collections.unmodifiableMap(pluginUsage);
    }

    /**
     * 获取插件提供的接口加API级别，格式为 接口名_级别，无级别时为 -1
     */
    private String getPluginApi() {
        JSONArray api = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
        PluginRuntime runtime = pluginContext.getRuntime();
        Set<?> result = runtime.get();
        for (Object o : result) {
            // Objects that do not implement Level get -1. Example: an object whose class
            // implements A and Level at level 2 yields A_2 and com.fr.stable.fun.Level_2.
            int apiLevel = o instanceof Level ? ((Level) o).currentAPILevel() : -1;
            JSONArray interfaces = getInterfacesByClass(o.getClass());
            for (Object name : interfaces) {
                api.add(name + UNDERLINE + apiLevel);
            }
        }
        return api.toString();
    }

    private JSONArray getInterfacesByClass(Class<?> objectClass) {
        JSONArray interfaces = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
        // Walks from the class up to Object and collects only the interfaces declared directly on
        // each class, skipping the default one. Interfaces extended by other interfaces are not
        // followed, and an interface declared at two levels is added twice.
        while (!objectClass.equals(Object.class)) {
            Class<?>[] cls = objectClass.getInterfaces();
            for (Class<?> cl : cls) {
                if (!DEFAULT_INTERFACE.equals(cl.getName())) {
                    interfaces.add(cl.getName());
                }
            }
            objectClass = objectClass.getSuperclass();
        }
        return interfaces;
    }

    /**
     * 获取插件的注册情况
     */
    private String getRegisterInfo() {
        // Order matters: free takes precedence over trial, and only a plugin that is neither free
        // nor on trial is reported as registered or registered failed.
        if (pluginContext.isFree()) {
            return FREE;
        } else if (pluginContext.isOnTrial()) {
            return TRIAL;
        } else {
            return pluginContext.isRegisterFailed() ? REGISTERED_FAILED : REGISTERED;
        }
    }
}
