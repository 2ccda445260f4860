/*
 * Serves the plugin store web endpoints. The store's entry page and its resource update go to
 * whatever ResourceSelector.select() returns, and getProjectInfo reports the deployment type and
 * whether resources are present. Login decodes Base64 credentials and probes a cloud test URL
 * before calling the passport manager. The outcome comes back as a string tag in a
 * StoreLoginInfoBean. Store, register and reset addresses are looked up from CloudCenter by kind
 * key, and callers reach one lazily created instance through getInstance.
 */
package com.fr.decision.webservice.v10.plugin;

import com.fr.base.passport.FinePassportManager;
import com.fr.config.MarketConfig;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.plugin.PluginStoreLoginInfoBean;
import com.fr.decision.webservice.bean.plugin.store.ProjectInfoBean;
import com.fr.decision.webservice.bean.plugin.store.StoreLoginInfoBean;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.plugin.helper.category.ResourceSelector;
import com.fr.general.CloudCenter;
import com.fr.general.http.HttpClient;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.PluginStoreConstants;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PluginStoreService {

    /**
     * Login tags sent to the client: "0" means the passport login gave a positive uid. Any other
     * tag is either one of these constants or the non-positive uid itself, as text.
     */
    private static final String LOGININ = "0";
    private static final String NET_FAILED = "-4";//联网失败
    private static final String LOGIN_INFO_EMPTY = "-5";//参数为空

    /**
     * The holder class builds the single instance the first time getInstance runs. JVM class
     * initialization makes that creation happen once, even across threads.
     */
    private static final class InstanceHolder {
        static final PluginStoreService instance = new PluginStoreService();
    }

    public static PluginStoreService getInstance() {
        return InstanceHolder.instance;
    }

    private PluginStoreService() {
        //外界不能new出这个对象
    }

    /**
     * 进入插件商店
     *
     * @return string
     */
    public String initPluginStore(HttpServletRequest req, HttpServletResponse res) throws Exception {

        return ResourceSelector.select().mainResource(req, res);
    }

    /**
     * 下载并安装插件商店资源，刷新插件商店配置
     */
    public Response updatePluginStore(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // The order is download, then install, then reload the store properties. The reload runs
        // only after the new resources are installed.
        ResourceSelector.select().download();
        ResourceSelector.select().install();
        PluginStoreConstants.refreshProps();
        return Response.success();
    }

    /**
     * 获取工程信息（是否为war部署、插件商店资源是否存在）
     */
    public Response getProjectInfo() {
        ProjectInfoBean projectInfoBean = new ProjectInfoBean();
        projectInfoBean.setWar(WorkContext.getCurrent().isWarDeploy());
        try {
            ResourceSelector.select().checkResourceExist(projectInfoBean);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
        return Response.ok(projectInfoBean);
    }

    public Response loginPluginStore(HttpServletRequest req, HttpServletResponse res, PluginStoreLoginInfoBean storeLoginInfo) throws Exception {
        String username = WebServiceUtils.getBase64DecodeStr(storeLoginInfo.getUsername());
        String password = WebServiceUtils.getBase64DecodeStr(storeLoginInfo.getPassword());
        // 尝试登录
        StoreLoginInfoBean loginInfoBean = new StoreLoginInfoBean();
        String loginTag = "";
        // A non-blank username or password is enough to attempt login. Only when both are blank is
        // the tag "-5".
        if (StringUtils.isNotBlank(username) || StringUtils.isNotBlank(password)) {
            // The network probe runs first, so an unreachable server yields "-4" and login is
            // never called.
            if (!testConnection()) {
                loginTag = NET_FAILED;
            } else {
                int uid = FinePassportManager.getInstance().login(username, password);
                // Example: uid 1024 gives tag "0", and uid -1 gives tag "-1", passing the
                // passport's code through. The username sent back is the one held in MarketConfig,
                // not the decoded input. The uuid is set even when login fails.
                loginTag = uid > 0 ? LOGININ : String.valueOf(uid);
                loginInfoBean.setUsername(MarketConfig.getInstance().getBbsUsername());
                loginInfoBean.setUuid(uid);
            }
        }else{
            loginTag = LOGIN_INFO_EMPTY;
        }
        loginInfoBean.setLoginTag(loginTag);
        return Response.ok(loginInfoBean);
    }

    public void clearLoginInfo() {
        FinePassportManager.getInstance().logout();
    }

    /**
     * 获取插件商店绝对地址，用于跳转
     */
    public String getStoreURL() {
        return CloudCenter.getInstance().acquireUrlByKind("plugin.url.prefix");
    }

    public Map getLoginURL() {
        HashMap<String, String> siteMap = new HashMap<>(8);
        siteMap.put("registerHref", CloudCenter.getInstance().acquireUrlByKind("bbs.register"));
        siteMap.put("forgetHref", CloudCenter.getInstance().acquireUrlByKind("bbs.reset"));
        return siteMap;
    }

    private boolean testConnection() {

        // Liveness is judged only by whether the server behind the "bbs.test" address answers.
        HttpClient client = new HttpClient(CloudCenter.getInstance().acquireUrlByKind("bbs.test"));

        return client.isServerAlive();

    }

}
