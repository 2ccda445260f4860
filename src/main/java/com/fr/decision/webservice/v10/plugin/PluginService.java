/*
 * Serves plugin management: it lists installed, purchased-but-uninstalled, updatable and store
 * plugins, and starts enable/disable, install, uninstall and update tasks on PluginManager's
 * controller. Store data is fetched over HTTP from CloudCenter URLs, then parsed and
 * version-filtered through PluginUtils. Task outcomes are reported by callbacks that fill a
 * progress bean and send it to the named user over a web socket, so the Response returned by a
 * task method only shows that the call returned. Disk installs and updates first copy the uploaded
 * attachment into a cache zip file.
 */
package com.fr.decision.webservice.v10.plugin;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.plugin.InstallationPluginBean;
import com.fr.decision.webservice.bean.plugin.PluginStatusBean;
import com.fr.decision.webservice.bean.plugin.StorePluginBean;
import com.fr.decision.webservice.bean.plugin.StorePluginCategoryBean;
import com.fr.decision.webservice.bean.plugin.progress.PluginModificationProgressBean;
import com.fr.decision.webservice.bean.plugin.progress.PluginProgressBean;
import com.fr.decision.webservice.v10.plugin.helper.DefaultProgressCallback;
import com.fr.decision.webservice.v10.plugin.helper.LocalProgressCallback;
import com.fr.decision.webservice.v10.plugin.helper.PluginUtils;
import com.fr.decision.webservice.v10.plugin.helper.PluginsReaderForWeb;
import com.fr.general.CloudCenter;
import com.fr.general.FRLogger;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.manage.control.PluginControllerHelper;
import com.fr.plugin.manage.control.PluginTask;
import com.fr.plugin.manage.control.PluginTaskCallback;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseItem;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 插件管理
 **/
public class PluginService {

    /**
     * Holder class: the JVM creates the instance thread-safely on the first call to getInstance,
     * with no explicit locking.
     */
    private static final class  InstanceHolder{
        static final PluginService instance = new PluginService();
    }

    public static PluginService getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Private so that getInstance hands out the only instance.
     */
    private PluginService(){
    }

    /**
     * <p>获取已安装的插件列表</p>
     *
     * @return 插件列表
     */

    public List getInstallationPluginList() {
        // One bean for each loaded plugin context, in the order PluginManager returns them.
        List<InstallationPluginBean> installationPlugins = new ArrayList<>();
        List<PluginContext> plugins = PluginManager.getContexts();
        for (PluginContext plugin : plugins) {
            installationPlugins.add(PluginUtils.pluginToBean(plugin));
        }
        return installationPlugins;
    }

    /**
     * <p>获取已购买但是未安装的插件</p>
     *
     * @return 已购买但是未安装的插件列表
     */

    public List getChargeUninstallPluginList() throws Exception {
        List<PluginStatusBean> chargeUninstallPlugins = new ArrayList<>();
        // Purchased plugins come from the license JSON as strings of the form "id,name"; a missing
        // array is checked for null below.
        JSONArray purchased = FRCoreContext.currentLicense().getJSONObject().optJSONArray(LicenseItem.Plugin.getKey());
        // A trial license gets an empty list whatever plugins it names.
        if (!FRCoreContext.currentLicense().isOnTrial() && purchased != null) {
            for (int i = 0; i < purchased.length(); i++) {
                String[] pluginInfo = purchased.getString(i).split(",");
                // Entries with fewer than two comma fields, or whose id already has a plugin
                // context, are skipped. For example, "p1,Chart" gives id p1 and name Chart when p1
                // is not installed.
                if (pluginInfo.length >= 2 && !isInstalled(pluginInfo[0])) {
                    PluginStatusBean chargeUninstallPlugin = new PluginStatusBean();
                    chargeUninstallPlugin.setPluginId(pluginInfo[0]);
                    chargeUninstallPlugin.setPluginName(pluginInfo[1]);
                    chargeUninstallPlugins.add(chargeUninstallPlugin);
                }
            }
        }
        return chargeUninstallPlugins;
    }

    /**
     * <p>获取插件的安装状态信息</p>
     *
     * @return 插件的安装状态信息
     */

    public List getInstallPluginStatusList() throws Exception {
        List<PluginStatusBean> installPluginStatusList = new ArrayList<>();
        // Each installed context becomes a status bean holding its id, version and running flag;
        // no name is set.
        List<PluginContext> pluginContexts = PluginManager.getContexts();
        for (PluginContext pluginContext : pluginContexts) {
            PluginStatusBean installPluginStatus = new PluginStatusBean();
            installPluginStatus.setPluginId(pluginContext.getID());
            installPluginStatus.setPluginVersion(pluginContext.getVersion());
            installPluginStatus.setRunning(pluginContext.isRunning());
            installPluginStatusList.add(installPluginStatus);
        }
        return installPluginStatusList;
    }

    /**
     * <p>获取需要更新的插件信息</p>
     *
     * @return 需要更新的插件信息
     */

    public List getInstallPluginUpdateList() throws Exception {
        List<PluginStatusBean> updatePluginStatusList = new ArrayList<>();
        // Only ids are reported, and a null result from the reader yields an empty list.
        String[] plugins = PluginsReaderForWeb.readPluginsForUpdate();
        if (plugins != null) {
            for (String pluginID : plugins) {
                PluginStatusBean pluginStatusBean = new PluginStatusBean();
                pluginStatusBean.setPluginId(pluginID);
                updatePluginStatusList.add(pluginStatusBean);
            }
        }
        return updatePluginStatusList;
    }

    /**
     * <p>获取插件商城上插件的信息</p>
     *
     * @param category : 插件所属分类
     * @param seller : 插件卖家
     * @param fee : 插件费用
     * @param scope : 插件适应范围
     * @return 插件商城上的插件信息
     */
    public Response getStorePluginList(HttpServletRequest req, HttpServletResponse res, String category, String seller, String fee, String scope) {
        String plistUrl = CloudCenter.getInstance().acquireUrlByKind("shop.plugin.plist");
        // With every filter empty, the recommended list is returned before plistUrl is checked.
        boolean getRecommend = StringUtils.isEmpty(category) && StringUtils.isEmpty(seller) && StringUtils.isEmpty(fee) && StringUtils.isEmpty(scope);
        if (getRecommend) {
            return Response.ok(getRecommendPlugins());
        }
        // A blank list URL gives a Response whose body is the string "404", not an HTTP 404
        // status.
        if (StringUtils.isNotBlank(plistUrl)) {
            List<StorePluginBean> resultStorePluginBeans = new ArrayList<>();
            StringBuilder url = new StringBuilder();
            url.append(plistUrl).append("?");

            // dealParams appends cid first without a leading '&', which matches the '?' appended
            // after plistUrl.
            dealParams(url, category, seller, fee, scope);

            // Any failure while fetching or parsing is logged and the list stays empty, since
            // beans are added only after the whole parse has succeeded.
            try {
                HttpClient httpClient = new HttpClient(url.toString());
                httpClient.asGet();

                String result = httpClient.getResponseText();
                JSONObject resultJSONObject = new JSONObject(result);

                JSONArray array = resultJSONObject.getJSONArray("result");

                List<StorePluginBean> storePluginBeans = PluginUtils.parseJsonArray(array);

                resultStorePluginBeans.addAll(PluginUtils.filterPluginsFromVersion(storePluginBeans));
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            return Response.ok(resultStorePluginBeans);
        }

        return Response.ok("404");
    }

    public Response getStorePluginCategory() {
        // The category endpoint is expected to answer with a bare JSON array of objects holding id
        // and name.
        String url = CloudCenter.getInstance().acquireUrlByKind("shop.plugin.category");

        if (StringUtils.isNotEmpty(url)) {
            HttpClient httpClient = new HttpClient(url);
            String result = httpClient.getResponseText();

            List<StorePluginCategoryBean> storePluginBeans = new ArrayList<>();

            // On a parse failure, the categories read before it are still returned.
            try {
                JSONArray resultArr = new JSONArray(result);

                for (int i = 0; i < resultArr.length(); i++) {
                    StorePluginCategoryBean storePluginCategoryBean = new StorePluginCategoryBean();
                    JSONObject jo = resultArr.getJSONObject(i);
                    storePluginCategoryBean.setId(jo.optString("id"));
                    storePluginCategoryBean.setName(jo.optString("name"));
                    storePluginBeans.add(storePluginCategoryBean);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            return Response.ok(storePluginBeans);
        }
        return Response.ok("404");
    }

    /**
     * <p>根据用户输入的关键字 在插件商城上查找符合条件的插件信息</p>
     *
     * @param keyword : 搜索的关键字
     * @return 符合条件的插件的信息
     */
    public List searchStorePlugin(HttpServletRequest req, HttpServletResponse res, String keyword) {
        List<StorePluginBean> resultPluginBeans = new ArrayList<>();
        try {
            // The keyword is appended after "&keyword=", so the store URL is expected to already
            // carry a query string. A failure anywhere below returns an empty list.
            HttpClient httpClient = new HttpClient(CloudCenter.getInstance().acquireUrlByKind("shop.plugin.store") + "&keyword=" + keyword);
            httpClient.asGet();

            String result = httpClient.getResponseText();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            List<StorePluginBean> storePluginBeans = PluginUtils.parseJsonArray(jsonArray);

            resultPluginBeans.addAll(PluginUtils.filterPluginsFromVersion(storePluginBeans));

        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return resultPluginBeans;
    }

    /**
     * <p>启停已安装插件</p>
     *
     * @param pluginInfo : 插件的ID和版本号
     * @param username : 操作插件的用户名
     * @return 执行的状态信息
     */
    public Response changeInstallPluginStatus(HttpServletRequest req, HttpServletResponse res, String pluginInfo, String username) throws Exception {
        // Final so the callback can fill it when the controller reports the result.
        final PluginModificationProgressBean pluginModificationProgressBean = new PluginModificationProgressBean();
        PluginMarker pluginMarker = PluginUtils.createPluginMarker(pluginInfo);
        PluginContext plugin = PluginManager.getContext(pluginMarker);
        // The current state picks the action: an active plugin is forbidden and an inactive one is
        // enabled.
        boolean isActive = plugin.isActive();
        PluginTaskCallback callback = new PluginTaskCallback() {
            @Override
            public void done(PluginTaskResult result) {
                try {
                    if (result.isSuccess()) {
                        pluginModificationProgressBean.setStatus("success");
                    } else {
                        pluginModificationProgressBean.setStatus("failed");
                        // A failure adds a message and the numeric code taken from the task's
                        // error code.
                        pluginModificationProgressBean.setInfo(PluginUtils.getMessageByErrorCode(result.errorCode()));
                        pluginModificationProgressBean.setErrorCode(String.valueOf(result.errorCode().getCode()));

                    }
                    // The state is read again after the task, so the user sees the plugin's actual
                    // state even when the change failed.
                    pluginModificationProgressBean.setPluginStatus(PluginManager.getContext(pluginMarker).isActive() ? "active" : "forbid");
                    PluginUtils.sendWebSocket("modify", pluginModificationProgressBean, username);

                } catch (Exception e){
                    FineLoggerFactory.getLogger().error(e.getMessage(),e);
                }
            }
        };
        // An exception while starting the task is only logged, and the method still returns
        // success.
        try {
            if (isActive) {
                PluginManager.getController().forbid(pluginMarker, callback);
            } else {
                PluginManager.getController().enable(pluginMarker, callback);
            }
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
        return Response.success();
    }


    /**
     * <p>从插件商城安装插件</p>
     *
     * @param pluginInfo : 插件的ID和版本号
     * @return 执行的状态信息
     */

    public Response installStorePlugin(HttpServletRequest req, HttpServletResponse res, String pluginInfo, String username) {
        // PluginUtils.createPluginMarker turns pluginInfo into the id and version to install.
        PluginMarker pluginMarker = PluginUtils.createPluginMarker(pluginInfo);

        try {
            PluginProgressBean installProgressBean = new PluginProgressBean();
            PluginTask pluginTask = PluginTask.installTask(pluginMarker);
            // DefaultProgressCallback reports progress under the "install" action; errors in
            // starting the install are logged, not returned.
            DefaultProgressCallback defaultProgressCallback = new DefaultProgressCallback(pluginTask, installProgressBean, username, "install");
            PluginControllerHelper.installOnline(pluginMarker,defaultProgressCallback);
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
        return Response.success();
    }

    /**
     * <p>删除已安装的插件</p>
     *
     * @param pluginToDelete : 需要删除插件的ID和版本号的信息
     * @param forceDelete : 是否为强制删除
     * @param username : 操作插件的用户名信息
     * @return 执行的状态信息
     */

    public Response uninstallPlugin(HttpServletRequest req, HttpServletResponse res, String pluginToDelete, boolean forceDelete, String username) throws Exception {

        PluginMarker pluginMarker = PluginUtils.createPluginMarker(pluginToDelete);
        // Controller errors are caught inside unistallPlugin, so this method returns success once
        // the request is made.
        unistallPlugin(pluginMarker, forceDelete, res, username);
        return Response.success();
    }

    /**
     * <p>更新本地已安装的插件</p>
     *
     * @param pluginids : 需要更新插件的ID
     * @param username : 操作插件的用户信息
     * @return 执行的状态信息
     */

    public Response updateStorePlugin(HttpServletRequest req, HttpServletResponse res, String[] pluginids, String username) throws Exception {

        List<PluginMarker> pluginMarkerList = new ArrayList<>();
        // Each id string becomes a marker for the current install; updatePluginOnline then looks
        // up the latest version for each plugin.
        for (int i = 0; i < pluginids.length; i++) {
            pluginMarkerList.add(PluginUtils.createPluginMarker(pluginids[i]));
        }
        updatePluginOnline(res, pluginMarkerList, username);
        return Response.success();
    }

    /**
     * <p>从本地磁盘上安装插件</p>
     *
     * @param id : Attachment的ID
     * @param username : 操作的用户信息
     * @return 执行的状态信息
     */

    public Response installDiskPlugin(HttpServletRequest req, HttpServletResponse res, String id, String username) throws Exception {

        // A File is returned even when the attachment is missing or empty; nothing is at its own
        // cache path then, so the install fails.
        File zipFile = getFileFromAttachment(id);

        // Unlike the store install, an error here is rethrown after logging, so the caller sees
        // it.
        try {
            PluginProgressBean diskPluginInstallProgressBean = new PluginProgressBean();
            LocalProgressCallback localProgressCallback = new LocalProgressCallback(username, diskPluginInstallProgressBean, "install_from_disk", zipFile);
            PluginManager.getController().install(zipFile, localProgressCallback);
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        }
        return Response.success();
    }

    /**
     * <p>从本地磁盘上更新插件</p>
     *
     * @param id : Attachment的ID
     * @param username : 操作的用户信息
     * @return 执行的状态信息
     */

    public Response updateDiskPlugin(HttpServletRequest req, HttpServletResponse res, String id, String username) throws Exception {
        File zipFile = getFileFromAttachment(id);
        // A fresh progress bean is made for each request; updateFromDisk rethrows controller
        // errors in the same way as installDiskPlugin.
        PluginProgressBean pluginUpdateProgressBean = new PluginProgressBean();
        updateFromDisk(zipFile, pluginUpdateProgressBean, username);
        return Response.success();
    }

    /**
     * 根据指定id 写入缓存文件中
     * @param id Attachment的ID
     */
    private File getFileFromAttachment(String id) {
        // The attachment bytes are written to a cache path of this call's own, "/cache/<uuid>.zip",
        // under the work resource, so no other upload's archive is found there.
        String path = StableUtils.pathJoin("/cache", UUID.randomUUID() + ".zip");
        // A missing attachment, an empty byte array or a failed write all leave the path
        // unwritten; write errors are only logged.
        Attachment attach = AttachmentSource.getAttachment(id);
        if (attach != null) {
            byte[] data = attach.getBytes();
            if (!ArrayUtils.isEmpty(data)) {
                try {
                    WorkContext.getWorkResource().write(path, data);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // The returned File joins the same cache path to the current workspace path.
        return new File(StableUtils.pathJoin(WorkContext.getCurrent().getPath(), path));
    }

    /**
     * 根据传入的插件ID值判断该插件是否已经安装
     *
     * @param pluginID 插件的ID
     * @return 安装状态 boolean
     */
    private boolean isInstalled(String pluginID) {
        // Looks up by id alone, with no version.
        return PluginManager.getContext(pluginID) != null;
    }

    /**
     * 获取插件商城中的推荐插件
     *
     * @return 插件商城中的插件
     */
    public List getRecommendPlugins() {
        List<StorePluginBean> storePlugins = new ArrayList<>();
        // Recommended plugins come from the "shop.plugin.feature" URL as a bare JSON array; with
        // no URL, the version filter runs on an empty list.
        String plistUrl = CloudCenter.getInstance().acquireUrlByKind("shop.plugin.feature");

        if (StringUtils.isNotEmpty(plistUrl)) {
            HttpClient httpClient = new HttpClient(plistUrl);
            String result = httpClient.getResponseText();

            try {
                JSONArray jsonArray = new JSONArray(result);
                // Plugins converted before a parse failure are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    StorePluginBean storePluginBean = PluginUtils.jsonObjectToBean(jsonArray.getJSONObject(i));
                    storePlugins.add(storePluginBean);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        return PluginUtils.filterPluginsFromVersion(storePlugins);
    }

    /**
     * Builds the query part of the store list URL. Each filter value is split on dashes, and its
     * second segment picks the code, so values must contain a dash. For example, category "c-3",
     * seller "s-developer" and fee "f-free" give "cid=3&seller=2&fee=1". cid is always written,
     * and is empty with no category; the other keys appear only when their filter is given, with
     * an empty value for an unknown type.
     */
    public void dealParams(StringBuilder url, String category, String seller, String fee, String scope) {
        if (StringUtils.isNotBlank(category)) {
            url.append("cid=").append(category.split("-")[1]);
        } else {
            url.append("cid=").append("");
        }
        if (StringUtils.isNotBlank(seller)) {
            String sellerType = seller.split("-")[1];
            if (sellerType.equals("finereport")) {
                url.append("&seller=").append(1);
            } else if (sellerType.equals("developer")) {
                url.append("&seller=").append(2);
            } else {
                url.append("&seller=").append("");
            }
        }
        if (StringUtils.isNotBlank(fee)) {
            String feeType = fee.split("-")[1];
            if (feeType.equals("free")) {
                url.append("&fee=").append(1);
            } else if (feeType.equals("charge")) {
                url.append("&fee=").append(2);
            } else {
                url.append("&fee=").append("");
            }
        }
        if (StringUtils.isNotBlank(scope)) {
            switch (scope.split("-")[1]) {
                case "universal":
                    url.append("&scope=").append(1);
                    break;
                case "program":
                    url.append("&scope=").append(2);
                    break;
                default:
                    url.append("&scope=").append("");
                    break;
            }
        }
    }

    private void unistallPlugin(PluginMarker pluginMarker, boolean forceDelete, HttpServletResponse res, String username) throws Exception {
        try {
            PluginProgressBean uninstallProgressBean = new PluginProgressBean();
            // The progress bean is local and captured by the callback, which fills it when the
            // controller reports the result.
            PluginManager.getController().uninstall(pluginMarker, forceDelete, new PluginTaskCallback() {
                @Override
                public void done(PluginTaskResult result) {
                    try {
                        // The info text from PluginUtils.getSuccessInfo is set on both success and
                        // failure; only failures also carry an error code.
                        String info = PluginUtils.getSuccessInfo(result);
                        if (result.isSuccess()) {
                            uninstallProgressBean.setStatus("success");
                        } else {
                            uninstallProgressBean.setStatus("failed");
                            uninstallProgressBean.setErrorCode(String.valueOf(result.errorCode().getCode()));
                        }
                        uninstallProgressBean.setInfo(info);
                        PluginUtils.sendWebSocket("uninstall", uninstallProgressBean, username);
                    }catch (Exception e){
                        FineLoggerFactory.getLogger().error(e.getMessage(),e);
                    }
                }
            });
        }catch (Exception e){
            // Errors in starting the uninstall are logged, not rethrown, so uninstallPlugin still
            // returns success.
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
    }

    public void updatePluginOnline(HttpServletResponse res, List<PluginMarker> pluginMarkerList, String username) throws Exception {
        // One progress bean is shared by the callbacks of every plugin in this batch.
        PluginProgressBean updateProgressBean = new PluginProgressBean();
        for (int i = 0; i < pluginMarkerList.size(); i++) {
            // Each plugin is handled on its own: a failed lookup or update start is logged, and
            // the loop moves on to the next plugin.
            try {
                // The store's latest entry for this id supplies the target version, and its
                // "version" value must be a string.
                JSONObject latestPlugin = PluginUtils.getLatestPluginInfo(pluginMarkerList.get(i).getPluginID());
                String latestPluginVersion = (String) latestPlugin.get("version");

                PluginMarker pluginMarker = pluginMarkerList.get(i);
                // The target marker keeps the id and takes the latest version, so the update goes
                // from the installed marker to this one.
                PluginMarker toMarker = PluginMarker.create(pluginMarker.getPluginID(), latestPluginVersion);

                PluginTask pluginTask = PluginTask.updateTask(pluginMarker, toMarker);
                DefaultProgressCallback progressCallback = new DefaultProgressCallback(pluginTask, updateProgressBean, username, "update");
                PluginControllerHelper.updateOnline(pluginMarkerList.get(i), toMarker, progressCallback);
            }catch (Exception e){
                FineLoggerFactory.getLogger().error(e.getMessage(),e);
            }
        }
    }

    private void updateFromDisk(File fileOnDisk, PluginProgressBean progress, String username) throws JSONException {
        try {
            // A null file returns without starting anything.
            if (fileOnDisk == null) {
                return;
            }
            // Progress is reported under the "update_from_disk" action, and controller errors are
            // rethrown after logging.
            LocalProgressCallback localProgressCallback = new LocalProgressCallback(username, progress, "update_from_disk", fileOnDisk);
            PluginManager.getController().update(fileOnDisk, localProgressCallback);
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }

}
