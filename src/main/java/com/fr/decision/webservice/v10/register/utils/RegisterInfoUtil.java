/*
 * Builds the beans that report licence registration to the decision web service: overall status,
 * licence configuration, product versions, supported function points and per-plugin registration
 * data. Every method is static and reads live state from the licence configuration, the core
 * licence and the plugin manager, so each result reflects the moment of the call.
 * getAllPluginContexts supplies the ordered list of paid plugins that
 * generatePluginRegisterInfoList wraps. generatePlugins merges installed, registered plugins with
 * purchased ones listed in the licence and, when asked, with plugin packages fetched from the
 * cloud center.
 */
package com.fr.decision.webservice.v10.register.utils;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.regist.LicenseConfigManager;
import com.fr.base.regist.LicenseInfoUtils;
import com.fr.decision.webservice.bean.register.FunctionSupportBean;
import com.fr.decision.webservice.bean.register.PluginRegisterInfoBean;
import com.fr.decision.webservice.bean.register.RegisterConfigBean;
import com.fr.decision.webservice.bean.register.RegisterStatusBean;
import com.fr.decision.webservice.bean.register.result.RegisterResultNoneBean;
import com.fr.decision.webservice.bean.register.result.fail.RegisterCloudFailBean;
import com.fr.decision.webservice.bean.register.result.fail.RegisterDongleFailBean;
import com.fr.decision.webservice.bean.register.result.fail.RegisterFileFailBean;
import com.fr.decision.webservice.bean.register.result.success.RegisterCloudSuccessBean;
import com.fr.decision.webservice.bean.register.result.success.RegisterDongleSuccessBean;
import com.fr.decision.webservice.bean.register.result.success.RegisterSuccessBean;
import com.fr.decision.webservice.utils.ListPageHelper;
import com.fr.general.CloudCenter;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.license.function.BaseFunctionPoint;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.FunctionPoint;
import com.fr.regist.LicenseItem;
import com.fr.stable.StringUtils;
import com.fr.stable.version.ProductVersion;
import com.fr.stable.version.ProductVersionManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterInfoUtil {
    /**
     * Kind key passed to the cloud center to get the JSON list of all plugin packages in
     * generatePlugins.
     */
    private static final String PLUGIN_PACKAGE_ALL = "market.plugin.package.all";

    /**
     * Status codes are 0 when no licence exists, 1 when the licence is a trial, and 2 otherwise.
     * For 1 and 2 the result bean depends on the licence source, checked in this order: file
     * first, then dongle, then cloud as the fallback. A trial gets the matching fail bean and a
     * full licence gets the matching success bean.
     */
    public static RegisterStatusBean generateRegisterStatusInfo() throws Exception {
        RegisterStatusBean registerStatusBean = new RegisterStatusBean();
        boolean notRegistered = !BaseUtils.checkLicExist();
        if(notRegistered) {
            registerStatusBean.setStatus(0);
            registerStatusBean.setRegisterResult(new RegisterResultNoneBean());
        } else {
            //判断是否激活成功, 激活成功的话, 判断是否是试用
            if(FRCoreContext.getLicense().isOnTrial()) {
                registerStatusBean.setStatus(1);
                if (LicenseConfigManager.getInstance().isUseFile()) {
                    registerStatusBean.setRegisterResult(new RegisterFileFailBean());
                } else if (LicenseConfigManager.getInstance().isUseDongle()) {
                    registerStatusBean.setRegisterResult(new RegisterDongleFailBean());
                } else {
                    registerStatusBean.setRegisterResult(new RegisterCloudFailBean());
                }
            } else {
                registerStatusBean.setStatus(2);
                if (LicenseConfigManager.getInstance().isUseFile()) {
                    registerStatusBean.setRegisterResult(new RegisterSuccessBean());
                } else if (LicenseConfigManager.getInstance().isUseDongle()) {
                    registerStatusBean.setRegisterResult(new RegisterDongleSuccessBean());
                } else {
                    registerStatusBean.setRegisterResult(new RegisterCloudSuccessBean());
                }
            }
        }
        return registerStatusBean;
    }


    /**
     * Gathers the configured licence type as its int code, the server address, this machine's
     * UUID, the app name and the company name. An IOException while reading MAC addresses is
     * swallowed, so the bean is still returned but without the MAC address set.
     */
    public static RegisterConfigBean generateRegisterConfigInfo() throws Exception {
        RegisterConfigBean registerConfigBean=new RegisterConfigBean();
        registerConfigBean.setType(LicenseConfigManager.getInstance().getType().toInt());
        registerConfigBean.setServerAddress(LicenseConfigManager.getInstance().getServerAddress());
        registerConfigBean.setLocalMachineCode(GeneralUtils.getUUID());
        registerConfigBean.setLocalAppName(LicenseInfoUtils.getLicCompatibleAppName());
        registerConfigBean.setCompanyName(FRContext.getCompanyName());
        try {
            registerConfigBean.setLocalMacAddress(GeneralUtils.getMacAddresses());
        } catch (IOException e) {}

        return registerConfigBean;
    }


    /**
     * Passes through the version list held by the product version manager.
     */
    public static List<ProductVersion> generateRegisterVersionInfo() throws Exception {
        return ProductVersionManager.getInstance().getVersionList();
    }

    /**
     * Wraps each paid plugin from getAllPluginContexts in a bean and keeps that method's order:
     * registration-failed first, then trial, then registered.
     */
    public static List<PluginRegisterInfoBean> generatePluginRegisterInfoList() throws Exception{
        List<PluginRegisterInfoBean> pluginRegisterInfoList = new ArrayList<>();
        List<PluginContext> result = getAllPluginContexts();
        for (PluginContext pluginContext : result) {
            PluginRegisterInfoBean pluginRegisterInfoBean = new PluginRegisterInfoBean(pluginContext);
            pluginRegisterInfoList.add(pluginRegisterInfoBean);
        }
        return pluginRegisterInfoList;
    }

    /**
     * Only function points whose isSupport is true are kept, so every returned bean has support
     * set to true. The ID is the point's marker turned into a string.
     */
    public static List<FunctionSupportBean> generateFunctions(){
        List<FunctionSupportBean> functions = new ArrayList<>();
        for (FunctionPoint func : BaseFunctionPoint.values()) {
            if (!func.isSupport()) {
                continue;
            }
            functions.add(new FunctionSupportBean().functionName(func.getLocaleKey()).support(func.isSupport()).functionID(String.valueOf(func.getMarker())));
        }
        return functions;
    }

    /**
     * The returned map always has the "plugins" key; "pluginPackages" is added only when
     * needPluginPackage is true. The plugins list first gets installed plugins that are paid, not
     * on trial and not registration-failed, then purchased plugins from the licence that are not
     * installed. Purchased entries that are packages go to the package list instead.
     */
    public static Map<String, List<FunctionSupportBean>> generatePlugins(boolean needPluginPackage) throws IOException {
        Map<String, List<FunctionSupportBean>> result = new HashMap<>();
        List<FunctionSupportBean> plugins = new ArrayList<>();
        result.put("plugins", plugins);
        //插件包id与subItems对应关系
        Map<String, String> packageMap = new HashMap<>();
        if (needPluginPackage) {
            //查询所有插件包
            String pluginPackages = CloudCenter.getInstance().acquireUrlByKind(PLUGIN_PACKAGE_ALL);
            // An empty response leaves packageMap empty, so every purchased entry is then treated
            // as a plain plugin. The text is cast to an array node, so it must be a JSON array
            // whose elements carry id and subItems fields.
            if (StringUtils.isNotEmpty(pluginPackages)) {
                ObjectMapper mapper = new ObjectMapper();
                ArrayNode packages = (ArrayNode) mapper.readTree(pluginPackages);
                for (JsonNode node : packages) {
                    // 插件包id与插件id对应subItems
                    packageMap.put(node.get("id").asText(), node.get("subItems").asText());
                }
            }
            // Created empty here and filled in the purchased loop below, so callers can rely on
            // the key whenever packages were requested.
            result.put("pluginPackages", new ArrayList<FunctionSupportBean>());
        }
        //已安装且已注册的插件
        List<PluginContext> contexts = PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                // Paid, not on trial and registration not failed: the same group as the last
                // filter in getAllPluginContexts.
                return !context.isFree() && !context.isOnTrial() && !context.isRegisterFailed();
            }
        });
        for (PluginContext context : contexts) {
            plugins.add(new FunctionSupportBean().functionName(context.getName()).support(true).functionID(context.getID()));
        }
        //已购买但没有安装的插件
        JSONArray purchased = FRCoreContext.getLicense().getJSONObject().optJSONArray(LicenseItem.Plugin.getKey());

        // Purchased entries are ignored entirely while the core licence is on trial or has no
        // plugin item. Each entry is a comma-separated string with the ID first and the display
        // name second; for example "p1,Chart" gives ID p1 and name Chart. Entries with fewer than
        // two parts are skipped.
        if (!FRCoreContext.getLicense().isOnTrial() && purchased != null) {
            for (int i = 0; i < purchased.length(); i++) {
                String[] pluginInfo = purchased.getString(i).split(",");
                if (pluginInfo.length < 2) {
                    continue;
                }
                // packageMap is filled only when needPluginPackage is true, so without packages
                // this branch is never taken and every entry falls through to the installed check.
                // An installed purchased plugin adds nothing in this loop; it appears only if the
                // filter above accepted it.
                if (packageMap.get(pluginInfo[0]) != null) {
                    // 插件包
                    if (needPluginPackage) {
                        result.get("pluginPackages").add(new FunctionSupportBean().functionName(pluginInfo[1]).functionID(pluginInfo[0]).support(true).subItems(packageMap.get(pluginInfo[0])));
                    }
                } else if (PluginManager.getContext(pluginInfo[0]) == null) {
                    // 没有安装的插件
                    plugins.add(new FunctionSupportBean().functionName(pluginInfo[1]).support(true).functionID(pluginInfo[0]));
                }
            }
        }
        return result;
    }


    /**
     * Returns one page plus totals. items holds only the rawData entries between the helper's
     * start and end indexes, and page is the page number as the helper computed it. allCount is
     * the size of the whole list, and unRegisterCount counts trial or registration-failed plugins
     * across all of rawData, not just the page.
     */
    public static Map<String,Object> getPluginRegisterInfo(List<PluginContext> rawData, int pageNo, int pageSize){
        ListPageHelper<PluginContext> listPageHelper = new ListPageHelper<>(pageNo, pageSize, rawData);
        // computeIndex derives start and end from pageNo and pageSize. The loop below reads
        // rawData at those indexes, so they must lie within its size.
        listPageHelper = ListPageHelper.computeIndex(listPageHelper);

        List<PluginRegisterInfoBean> pageList = new ArrayList<>();
        int unRegisterCount = 0;
        for(int i=listPageHelper.getStart(); i<listPageHelper.getEnd();i++){
            PluginRegisterInfoBean bean = new PluginRegisterInfoBean(rawData.get(i));
            pageList.add(bean);
        }

        Map<String,Object> result = new HashMap<>();
        result.put("items", pageList);
        result.put("page", listPageHelper.getPageNo());
        result.put("allCount", rawData.size());

        for (PluginContext pluginContext : rawData) {
            if(pluginContext.isOnTrial() || pluginContext.isRegisterFailed())
                unRegisterCount++;
        }
        result.put("unRegisterCount", unRegisterCount);

        return result;
    }


    /**
     * Collects paid plugins in three passes, so the list is ordered registration-failed, then
     * trial but not failed, then fully registered. The three filters exclude one another, so a
     * plugin matched by one cannot match another. Free plugins are never included.
     */
    public static List<PluginContext> getAllPluginContexts(){
        List<PluginContext> pluginContexts = PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return  !context.isFree() && context.isRegisterFailed();
            }
        });
        pluginContexts.addAll(PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return !context.isFree() && context.isOnTrial() && !context.isRegisterFailed();
            }
        }));
        pluginContexts.addAll(PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return !context.isFree() && !context.isRegisterFailed() && !context.isOnTrial();
            }
        }));
        return pluginContexts;
    }
}
