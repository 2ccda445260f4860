/*
 * Static helpers shared by the plugin services. They turn plugin contexts and store JSON into
 * beans with Jackson, query the cloud search API, and build result messages and extras from a
 * PluginTaskResult. They also keep store plugins whose environment version range fits the running
 * version, and broadcast progress beans to a user's WebSocket clients. The bean conversions log
 * errors and return an empty bean instead of throwing. At task end ProgressCallBackHelper calls
 * getSuccessInfo, getCurrResultExtraInfo and sendWebSocket in that order.
 */
package com.fr.decision.webservice.v10.plugin.helper;

import com.fr.decision.webservice.bean.plugin.InstallationPluginBean;
import com.fr.decision.webservice.bean.plugin.StorePluginBean;
import com.fr.decision.webservice.bean.plugin.progress.PluginProgressBean;
import com.fr.general.CloudCenter;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.basic.version.Version;
import com.fr.plugin.basic.version.VersionIntervalFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginBaseErrorCode;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.inner.state.SelfState;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.manage.control.PluginTask;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.stable.StringUtils;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fr.web.socketio.WebSocketToolBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginUtils {

    public static final String TEMP_FILE = "/cache/temp.zip";
    //连接插件商店失败
    public static final String CONNECTION_404 = "404";
    public static final String FR_VERSION = "fr_version";
    public static final String EXTRA_ATTR_SWITCHED_REASON = "switchedReason";

    /**
     * The context is serialized to JSON and read back as InstallationPluginBean, so fields carry
     * over by matching property names. Disabling FAIL_ON_EMPTY_BEANS lets serialization pass types
     * that expose no properties. On any failure the bean built above is returned, without a
     * deadline.
     */
    public static InstallationPluginBean pluginToBean(PluginContext plugin) {
        InstallationPluginBean installationPluginBean = new InstallationPluginBean();

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
            String json = mapper.writeValueAsString(plugin);
            installationPluginBean = mapper.readValue(json, InstallationPluginBean.class);
            installationPluginBean.setDeadline(getDeadline(plugin));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return installationPluginBean;
    }

    public static StorePluginBean jsonObjectToBean(JSONObject pluginJsonObject) {
        StorePluginBean storePluginBean = new StorePluginBean();

        try {
            ObjectMapper mapper = new ObjectMapper();
            storePluginBean = mapper.readValue(pluginJsonObject.toString(), StorePluginBean.class);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return storePluginBean;
    }

    public static List<StorePluginBean> parseJsonArray(JSONArray jsonArray) {
        List<StorePluginBean> storePluginBeans = new ArrayList<>();
        // jsonObjectToBean catches its own errors, so a bad entry still adds an empty bean. Only
        // an exception from getJSONObject, such as a non-object element, skips the entry.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                StorePluginBean storePluginBean = PluginUtils.jsonObjectToBean(jsonArray.getJSONObject(i));
                storePluginBeans.add(storePluginBean);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return storePluginBeans;
    }

    private static String getDeadline(PluginContext plugin) {
        //获取插件商店上插件的剩余时间
        int leftDays = plugin.getLeftDays();
        // Integer.MAX_VALUE marks a plugin with no expiry, shown as the localized "permanent" text
        // instead of a date.
        if (leftDays == Integer.MAX_VALUE) {
            return Inter.getLocText("Dec-Plugin-Store_Permanent");
        }
        Calendar deadline = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Example: with 10 days left, the date ten days from today is returned as yyyy-MM-dd. A
        // negative count gives a past date.
        deadline.add(Calendar.DAY_OF_MONTH, leftDays);
        return format.format(deadline.getTime());
    }

    public static PluginMarker createPluginMarker(String pluginInfo) {

        // Expects "id_version". For example, "abc_1.0" gives id abc and version 1.0. Pieces after
        // a second underscore are dropped, and input without an underscore throws
        // ArrayIndexOutOfBoundsException.
        String[] plugin = pluginInfo.split("_");
        return PluginMarker.create(plugin[0], plugin[1]);
    }

    public static JSONObject getLatestPluginInfo(String pluginID) throws Exception {
        String result = "";
        String plistUrl = CloudCenter.getInstance().acquireUrlByKind("plugin.searchAPI");
        // With no search URL configured, the text "404" stands in as the response and is parsed
        // below.
        if (StringUtils.isNotEmpty(plistUrl)) {
            StringBuilder url = new StringBuilder(plistUrl);
            if (StringUtils.isNotBlank(pluginID)) {
                url.append("?keyword=").append(pluginID);
            }

            // A failed request is only logged, leaving the result text empty for the parse below.
            try {
                HttpClient httpClient = new HttpClient(url.toString());
                httpClient.asGet();
                result = httpClient.getResponseText();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }

        }else{
            result = CONNECTION_404;
        }
        JSONObject resultJSONObject = new JSONObject(result);
        JSONArray resultArr = resultJSONObject.getJSONArray("result");
        // Only the first element of the response's "result" array is returned.
        return (JSONObject) resultArr.get(0);

    }

    /**
     * Builds a JSON array of id and version pairs, e.g. [{"id":"a","version":"1.0"}]. An empty
     * list gives "[]".
     */
    public static String transPluginsToString(List<PluginContext> plugins) throws Exception{
            JSONArray jsonArray = new JSONArray();
            for (PluginContext plugin: plugins) {
                JSONObject jo = new JSONObject();
                jo.put("id", plugin.getID());
                jo.put("version", plugin.getVersion());
                jsonArray.put(jo);
            }
            return jsonArray.toString();
    }

    public static String getMessageByErrorCode(PluginBaseErrorCode errorCode) {
        // The None code means no message, so a successful entry shows only the plugin name.
        if (errorCode == PluginErrorCode.None) {
            return "";
        }
        return Inter.getLocText(getInterKeyByErrorCode(errorCode));
    }

    /**
     * The error code's description doubles as the localization key.
     */
    public static String getInterKeyByErrorCode(PluginBaseErrorCode errorCode) {
        //在 Inter.properties 里面通过错误描述的 key 查找到相应语种
        return errorCode.getDescription();
    }

    /**
     * Builds one line per sub-result, joined by newlines. Each line is the installed plugin's
     * display name, or its id when no context is found, followed by the localized error message. A
     * sub-result with no current task contributes the message alone. Example: two successes give
     * "Name1\nName2".
     */
    public static String getSuccessInfo(PluginTaskResult result) {
        StringBuilder pluginInfo = new StringBuilder();
        List<PluginTaskResult> pluginTaskResults = result.asList();
        for (PluginTaskResult pluginTaskResult : pluginTaskResults) {
            //拼接消息
            if (pluginInfo.length() != 0) {
                pluginInfo.append("\n");
            }
            PluginTask pluginTask = pluginTaskResult.getCurrentTask();
            if (pluginTask == null) {
                pluginInfo.append(getMessageByErrorCode(pluginTaskResult.errorCode()));
                continue;
            }
            PluginMarker pluginMarker = pluginTask.getToMarker();
            PluginContext pluginContext = PluginManager.getContext(pluginMarker.getPluginID());
            if (pluginContext != null) {
                pluginInfo.append(pluginContext.getName()).append(getMessageByErrorCode(pluginTaskResult.errorCode()));
            } else {
                pluginInfo.append(pluginMarker.getPluginID()).append(getMessageByErrorCode(pluginTaskResult.errorCode()));
            }
        }
        return pluginInfo.toString();
    }

    /**
     * Only the current task's plugin is checked. Its switched reason goes under "switchedReason"
     * when non-empty; otherwise the map is empty.
     */
    public static Map<Object, Object> getCurrResultExtraInfo(PluginTaskResult result) {
        Map<Object, Object> extraInfo = new HashMap<>();
        PluginTask task = result.getCurrentTask();
        if (task != null) {
            PluginMarker pluginMarker = task.getToMarker();
            PluginContext context = PluginManager.getContext(pluginMarker.getPluginID());
            if (context != null) {
                String switchedReason = context.getSwitchedReason();
                if (StringUtils.isNotEmpty(switchedReason)) {
                    extraInfo.put(EXTRA_ATTR_SWITCHED_REASON, switchedReason);
                }
            }
        }
        return extraInfo;
    }

    public static List<StorePluginBean> filterPluginsFromVersion(List<StorePluginBean> pluginBeans) {
        List<StorePluginBean> storePlugins = new ArrayList<>();
        for (StorePluginBean storePluginBean : pluginBeans) {
            if (isCompatibleCurrentEnv(storePluginBean.getEnvVersion())) {
                storePlugins.add(storePluginBean);
            }
        }
        return storePlugins;
    }

    private static boolean isCompatibleCurrentEnv(String envVersion) {
        // The store plugin's environment version string is parsed into an interval. The plugin is
        // kept only if the running environment version falls inside it.
        return VersionIntervalFactory.create(envVersion).contain(Version.currentEnvVersion());
    }

    public static void sendWebSocket(String option, PluginProgressBean progressBean, String username) throws Exception {
        StateHubService webSocketService = StateHubManager.applyForService("fine_web_socket_service");
        // 找出由username插件安装事件引起的所有webSocketClient，并发送事件消息
        // 获得的结果：所有alias为user的key的集合
        Set<String> influencedClients = webSocketService.keysOfSameAlias(username);
        if (!influencedClients.isEmpty()) {
            for (String uuid : influencedClients) {
                //有相应alias，发送事件
                //参数：目标uuid，事件name，事件参数（仅支持对象、列表）
                WebSocketToolBox.sendEvent(uuid, "plugin_status_" + option, progressBean);
            }
        }
    }

    private static void handleSelfHandledResult(StringBuilder pluginInfo, PluginContext pluginContext) {
        if (pluginContext.getSelfState() != SelfState.NORMAL.getCode()) {
            pluginInfo.append("\n").append(pluginContext.getSwitchedReason());
        }
    }
}
