/*
 * Reports platform-wide state for the web layer: the names of users with live web socket sessions,
 * a map of system, appearance and security settings, the product version list and a fixed health
 * status. Online names are resolved by asking the web socket state hub for the aliases of each
 * session id, so a user with several sessions appears once.
 */
package com.fr.decision.webservice.v10.system;

import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.migration.MigrationContext;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.log.FineLoggerFactory;
import com.fr.security.SecurityConfig;
import com.fr.stable.version.ProductVersion;
import com.fr.stable.version.ProductVersionManager;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.web.socketio.WebSocketToolBox;
import com.fr.workspace.WorkContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemService {

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built instance.
     */
    private volatile static SystemService instance;

    public static SystemService getInstance() {
        if (instance == null) {
            synchronized (SystemService.class) {
                if (instance == null) {
                    instance = new SystemService();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前系统在线用户
     *
     * @return 用户列表
     */
    public Set<String> getSystemOnlineUserNames() {
        // The result is a set, so a user with two browser sessions counts once; it is never null.
        Set<String> names = new HashSet<String>();
        try {
            Set<String> clients = WebSocketToolBox.getAllClientSessionID();
            if (clients != null && !clients.isEmpty()) {
                //获取用户对应的Alias信息
                StateHubService stateHubService = StateHubManager.applyForService("fine_web_socket_service");
                for (String client : clients) {
                    Set<String> usernames = stateHubService.aliasesOfKey(client);
                    if (usernames != null && !usernames.isEmpty()) {
                        names.addAll(usernames);
                    }
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return names;
    }

    /**
     * 获取系统信息
     *
     * @return 系统信息
     * @throws Exception 获取失败
     */
    public Map<String, Object> getSystemInfo() throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("pack", WorkContext.getCurrent().isWarDeploy());
        // When the version is hidden the key is omitted entirely rather than set to null.
        if (!SystemConfig.getInstance().isHideVersion()) {
            result.put("versionInfo", ProductVersionManager.getInstance().getVersionList());
        }
        result.put("transferred", MigrationContext.getInstance().isAlreadyTransferred());
        result.put("title", AppearanceConfig.getInstance().getPlatformTitle());
        result.put("logoImgId", AppearanceConfig.getInstance().getLoginLogoImgId());
        result.put("loginTitle", AppearanceConfig.getInstance().getLoginTitle());
        result.put("syncUserOpen", UserDataSetConfig.getInstance().isTurnOn());
        result.put("loginAuthenticType", UserService.getInstance().getLoginAuthenticConfig().getType());
        result.put("frontSeed", SecurityConfig.getInstance().getFrontSeed());
        return result;
    }

    /**
     * 获取系统版本号
     * @return 系统版本号
     */
    public List<ProductVersion> getSystemVersion() {
        return ProductVersionManager.getInstance().getVersionList();
    }

    /**
     * Always returns "OK" whenever the service itself is reachable; nothing is checked.
     */
    public String getSystemHealthStatus() throws Exception {
        return "OK";
    }
}
