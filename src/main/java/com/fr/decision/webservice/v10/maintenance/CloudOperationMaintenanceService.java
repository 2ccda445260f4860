/*
 * Backs the cloud operation-maintenance feature as a lazily built singleton. It keeps a market app
 * key and secret in MarketConfig, builds MarketApiClient instances from them, and uses them to
 * read app info and to ask which months already exist remotely. Tokens are fetched at
 * construction, after each passport login on one background thread, and on demand from getClient
 * and getInfo. Monthly data packs are zip files named "treas" plus year and two-digit month under
 * "treasures". verify and upload export missing months first, and getTreasureBean merges the
 * matching files into one zip. Every config write goes through Configurations.update targeting
 * MarketConfig.
 */
package com.fr.decision.webservice.v10.maintenance;

import com.fr.analysis.cloud.AnalysisFileFilter;
import com.fr.analysis.cloud.CloudAnalysisManager;
import com.fr.base.extension.FileExtension;
import com.fr.base.passport.FinePassportListenerAdapter;
import com.fr.base.passport.FinePassportManager;
import com.fr.base.top.MarketApiClient;
import com.fr.base.top.MarketServiceToken;
import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.cluster.ClusterBridge;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.config.Configuration;
import com.fr.config.MarketConfig;
import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceBean;
import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceTimeBean;
import com.fr.decision.webservice.bean.config.CloudOperationMaintenanceTreasureBean;
import com.fr.decision.webservice.utils.CloudOperationMaintenanceUtils;
import com.fr.general.CloudCenter;
import com.fr.general.http.HttpToolbox;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import javax.annotation.Nullable;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudOperationMaintenanceService {

    /**
     * The string "0" is the default reportCount; when remote app info is read it is replaced by an
     * int, so callers may see either type.
     */
    private static final String ZERO = String.valueOf(0);
    /**
     * The only function listed when remote app info cannot be read.
     */
    private static final String TPL_PERFORMANCE = "Dec-Cloud_Operation_Maintenance_Tpl_Performance";
    /**
     * Directory holding the monthly packs; with FILE_NAME, month 7 of year Y resolves to
     * treasures/treas + Y + 07 plus the zip suffix.
     */
    private static final String TREASURES_PATH = StringUtils.EMPTY + "treasures";
    private static final String FILE_NAME = StringUtils.EMPTY + "treas";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile CloudOperationMaintenanceService instance = null;
    /**
     * A single thread makes login-triggered token fetches run one at a time. It is static, so
     * every instance shares it.
     */
    private static ExecutorService fetchTokenExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("CloudOperationFetchToken"));


    /**
     * The second null check inside the lock stops two racing callers from both constructing. As a
     * result the listener registration and token check in the constructor run once per class load.
     */
    public static CloudOperationMaintenanceService getInstance() {
        if (instance == null) {
            synchronized (CloudOperationMaintenanceService.class) {
                if (instance == null) {
                    instance = new CloudOperationMaintenanceService();
                }
            }
        }
        return instance;
    }

    /**
     * The listener is registered before checkToken runs, and checkToken runs on the caller's
     * thread. The first getInstance call can therefore wait on a network fetch.
     */
    private CloudOperationMaintenanceService() {
        registerListener();
        checkToken();
    }

    private void checkToken() {
        // A fetch needs a usable passport, and it is skipped when a token is already stored.
        if (MarketConfig.getInstance().isFinePassportAvailable() && !MarketConfig.getInstance().isCloudOperationMaintenanceTokenAvailable()) {
            fetchToken();
        }
    }

    private void registerListener() {
        FinePassportManager.getInstance().addPassportListener(new FinePassportListenerAdapter() {
            @Override
            public void onLoginSuccess() {
                // The fetch is handed to the executor so the login callback does not wait on the
                // network call.
                fetchTokenExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CloudOperationMaintenanceService.this.fetchToken();
                    }
                });
            }
        });
    }

    /**
     * Returns null when a fresh fetch yields an unavailable token; setAppInfo and getExistTime
     * both check for that. The client is built from the credentials in MarketConfig, which
     * saveToken has just updated on the fetch path.
     */
    @Nullable
    public MarketApiClient getClient() {
        if (!MarketConfig.getInstance().isCloudOperationMaintenanceTokenAvailable()) {
            MarketServiceToken token = fetchToken();
            if (!token.isAvailable()) {
                FineLoggerFactory.getLogger().error("can not fetch cloud analyze token.");
                return null;
            }
        }
        return new MarketApiClient(MarketConfig.getInstance().getCloudOperationMaintenanceAppKey(), MarketConfig.getInstance().getCloudOperationMaintenanceAppSecret());
    }

    public Map<String,Object> getInfo() {
        // Sized for the nine keys filled below.
        Map<String,Object> res = new HashMap<>(9);
        boolean online = isOnline();
        // Online status is probed once and reused for both checks, so a token is fetched only when
        // it is missing and the ping succeeds.
        if (!MarketConfig.getInstance().isCloudOperationMaintenanceTokenAvailable() && online) {
            fetchToken();
        }
        // Defaults written first so the result always has reportCount and functionList. setAppInfo
        // overwrites them when remote info is read.
        res.put("reportCount", ZERO);
        res.put("functionList", new ArrayList<>(Collections.singletonList(TPL_PERFORMANCE)));
        if (MarketConfig.getInstance().isCloudOperationMaintenanceTokenAvailable() && online) {
            setAppInfo(res);
        }
        res.put("id", MarketConfig.getInstance().getCloudOperationMaintenanceId());
        res.put("username", MarketConfig.getInstance().getBbsUsername());
        res.put("open", MarketConfig.getInstance().isCloudOperationMaintenanceAvailable());
        res.put("online", online);
        res.put("cluster", ClusterBridge.isClusterMode());
        // Read after setAppInfo, so it reflects any app name that call just stored.
        res.put("applicationName", MarketConfig.getInstance().getCloudOperationMaintenanceAppName());
        res.put("uploadDaily", MarketConfig.getInstance().isCloudOperationMaintenanceAutoUpload());
        // Runs after the result is built, writing the stored id back through a config transaction.
        refreshId();
        return res;
    }

    /**
     * Counts as online only when a ping URL is configured and a GET to it returns an empty body. A
     * non-empty body or an IOException counts as offline.
     */
    private boolean isOnline() {
        try {
            String ping = CloudCenter.getInstance().acquireUrlByKind("ping", StringUtils.EMPTY);
            if (StringUtils.isEmpty(ping)) {
                return false;
            }
            return StringUtils.isEmpty(HttpToolbox.get(ping));
        } catch (IOException e) {
            return false;
        }
    }

    private MarketServiceToken fetchToken() {
        // Whatever token comes back has its key and secret saved before returning. MarketConfig's
        // token-availability check then reflects this fetch.
        MarketServiceToken token = MarketApiClient.fetchServiceToken(CloudCenter.getInstance().acquireUrlByKind("market.analyze.app", StringUtils.EMPTY));
        saveToken(token);
        return token;
    }

    /**
     * Expects a "data" object with app_name, a comma-separated function_list and an int
     * report_count. For example, "a,b" becomes the list [a, b].
     */
    private void setAppInfo(Map<String, Object> res) {
        MarketApiClient client = getClient();
        if (client == null) {
            return;
        }
        try {
            DefaultMarketApiResponse response = client.execute(
                    new CloudAnalyzeAppInfoRequest().setAppId(MarketConfig.getInstance().getCloudOperationMaintenanceId())
            );
            try {
                // getString and getInt throw JSONException on a missing key, which is logged. Any
                // entries put before that point stay in res, so a missing report_count still
                // leaves the new functionList in place.
                JSONObject jsonObject = (JSONObject) JSONFactory.createJSON(JSON.OBJECT, response.getResponse());
                if (jsonObject != null) {
                    JSONObject appInfo = jsonObject.optJSONObject("data");
                    if (appInfo != null) {
                        String applicationName = appInfo.getString("app_name");
                        MarketConfig.getInstance().setCloudOperationMaintenanceAppName(applicationName);
                        List<String> functionList = Arrays.asList(appInfo.getString("function_list").split(","));
                        res.put("functionList", functionList);
                        int reportCount = appInfo.getInt("report_count");
                        res.put("reportCount", reportCount);
                    }
                }
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } catch (ApiException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Flips the feature's on/off flag inside a MarketConfig transaction.
     */
    public void setOpen(final boolean open) {
        Configurations.update(new Worker() {

            @Override
            public void run() {
                MarketConfig.getInstance().setCloudOperationMaintenanceAvailable(open);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MarketConfig.class};
            }
        });
    }

    /**
     * Only the auto-upload flag is taken from the bean.
     */
    public void setConfig(final CloudOperationMaintenanceBean bean) {
        Configurations.update(new Worker() {

            @Override
            public void run() {
                MarketConfig.getInstance().setCloudOperationMaintenanceAutoUpload(bean.isAutoUpload());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MarketConfig.class};
            }
        });
    }

    /**
     * Sets the id to its own current value through a transaction, so the stored id is written
     * again without changing it.
     */
    private void refreshId() {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                MarketConfig.getInstance().setCloudOperationMaintenanceId(
                        MarketConfig.getInstance().getCloudOperationMaintenanceId()
                );
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MarketConfig.class};
            }
        });
    }

    /**
     * Key and secret are set in the same update, so they are written together.
     */
    private void saveToken(final MarketServiceToken token) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                MarketConfig.getInstance().setCloudOperationMaintenanceAppKey(token.getAppKey());
                MarketConfig.getInstance().setCloudOperationMaintenanceAppSecret(token.getAppSecret());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MarketConfig.class};
            }
        });
    }

    /**
     * A start month in the future fails at once with a message key. Otherwise each month from
     * start to end whose zip is absent is exported locally, and the result is success.
     */
    public Map<String, Object> verify(CloudOperationMaintenanceTimeBean start, CloudOperationMaintenanceTimeBean end) {
        Map<String, Object> result = new HashMap<>();
        if (CloudOperationMaintenanceUtils.isFutureMonth(start)) {
            result.put("status", "failed");
            result.put("message", "Dec-Cloud_Operation_Maintenance_Data_Pack_Not_Exist");
            return result;
        }
        List<CloudOperationMaintenanceTimeBean> yearMonthList = CloudOperationMaintenanceUtils.getIncludedYearMonthBeans(start, end);
        for (CloudOperationMaintenanceTimeBean yearMonthBean : yearMonthList) {
            int year = yearMonthBean.getYear();
            int month = yearMonthBean.getMonth();
            // Month is zero-padded, so month 3 of year Y gives treasures/treas + Y + 03 before the
            // zip suffix is added.
            String path = StableUtils.pathJoin(TREASURES_PATH, FILE_NAME + year + String.format("%02d", month));
            if (!ResourceIOUtils.exist(path + FileExtension.ZIP.getSuffix())) {
                CloudAnalysisManager.exportSpecificMonth(year, month);
            }
        }
        result.put("status", "success");
        result.put("message", "Dec-Cloud_Operation_Maintenance_Data_Pack_Verify_Success");
        return result;
    }

    public CloudOperationMaintenanceTreasureBean getTreasureBean(CloudOperationMaintenanceTimeBean start, CloudOperationMaintenanceTimeBean end) throws Exception {
        final List<CloudOperationMaintenanceTimeBean> yearMonthList = CloudOperationMaintenanceUtils.getIncludedYearMonthBeans(start, end);
        // The filter accepts any file name containing the "treas"+yyyyMM stem of at least one
        // requested month. The match is a substring check, not an exact one.
        String zipPath = CloudAnalysisManager.mergeFile(new AnalysisFileFilter() {
           @Override
            public boolean accept(String fileName) {
                boolean accept = false;
                for (CloudOperationMaintenanceTimeBean yearMonthBean : yearMonthList) {
                    int year = yearMonthBean.getYear();
                    int month = yearMonthBean.getMonth();
                    final String yearMonthDir = FILE_NAME + year + String.format("%02d", month);
                    if (fileName.contains(yearMonthDir)) {
                        accept = true;
                    }
                }
                return accept;
            }
        });


        CloudOperationMaintenanceTreasureBean bean = new CloudOperationMaintenanceTreasureBean();
        bean.setZipPath(zipPath);
        // A single-month range is named after that month, for example treas + Y + 03 + zip suffix.
        // Any longer range is named treasures plus the zip suffix.
        if (yearMonthList.size() == 1) {
            CloudOperationMaintenanceTimeBean yearMonth = yearMonthList.get(0);
            String zipName = FILE_NAME + yearMonth.getYear() + String.format("%02d", yearMonth.getMonth()) + FileExtension.ZIP.getSuffix();
            bean.setZipName(zipName);
        } else {
            String zipName = TREASURES_PATH + FileExtension.ZIP.getSuffix();
            bean.setZipName(zipName);
        }

        return bean;
    }

    /**
     * Returns null when no client is available, the API call fails, the body is not parsable JSON
     * or has no "data" array. uploadCheck and upload treat that null as a failed market
     * connection.
     */
    public JSONArray getExistTime(CloudOperationMaintenanceTimeBean start, CloudOperationMaintenanceTimeBean end) {
        MarketApiClient client = getClient();
        if (client != null) {
            try {
                // Start and end are sent as four-digit year plus two-digit month, matching the
                // strings upload compares against.
                DefaultMarketApiResponse response = client.execute(
                        new CloudAnalyzeUploadCheckRequest().setAppId(MarketConfig.getInstance().getCloudOperationMaintenanceId())
                                .setStartTime(start.getYear() + String.format("%02d", start.getMonth()))
                                .setEndTime(end.getYear() + String.format("%02d", end.getMonth()))
                );
                try {
                    JSONObject jsonObject = (JSONObject) JSONFactory.createJSON(JSON.OBJECT, response.getResponse());
                    if (jsonObject == null) {
                        return null;
                    }
                    JSONArray existTime = jsonObject.optJSONArray("data");
                    if (existTime == null) {
                        return null;
                    }
                    return existTime;
                } catch (JSONException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            } catch (ApiException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Wraps getExistTime into a status map, adding a localized failure message when the remote
     * check returns null.
     */
    public Map<String, Object> uploadCheck(CloudOperationMaintenanceTimeBean start, CloudOperationMaintenanceTimeBean end) {
        Map<String, Object> result = new HashMap<>();
        JSONArray existTime = getExistTime(start, end);
        if (existTime != null) {
            result.put("status", "success");
            result.put("existTime", existTime);
        } else {
            result.put("status", "failed");
            result.put("message", InterProviderFactory.getProvider().getLocText("Dec-Cloud_Operation_Maintenance_Market_Connected_Failed"));
        }
        return result;
    }

    /**
     * Rejects a future start month, then asks the market which months already exist. On failure
     * nothing is uploaded. On success each month in range is exported locally if its zip is
     * missing and then uploaded.
     */
    public Map<String, Object> upload(CloudOperationMaintenanceTimeBean start, CloudOperationMaintenanceTimeBean end, boolean cover) {
        Map<String, Object> result = new HashMap<>();

        //如果输入时间晚于当前月，不上传
        if (CloudOperationMaintenanceUtils.isFutureMonth(start)) {
            result.put("status", "failed");
            result.put("message", InterProviderFactory.getProvider().getLocText("Dec-Cloud_Operation_Maintenance_Date_Verified_Failed"));
            return result;
        }

        JSONArray existTime = getExistTime(start, end);
        if (existTime != null) {
            List<CloudOperationMaintenanceTimeBean> yearMonthList = CloudOperationMaintenanceUtils.getIncludedYearMonthBeans(start, end);
            for (CloudOperationMaintenanceTimeBean yearMonthBean : yearMonthList) {
                int year = yearMonthBean.getYear();
                int month = yearMonthBean.getMonth();
                String yearMonth = year + String.format("%02d", month);
                // Unless cover is set, a month the server already lists is skipped. The check
                // looks for the yyyyMM string in the returned array.
                if (!cover && existTime.contains(yearMonth)) {
                    continue;
                }
                String path = StableUtils.pathJoin(TREASURES_PATH, FILE_NAME + yearMonth);
                if (!ResourceIOUtils.exist(path + FileExtension.ZIP.getSuffix())) {
                    CloudAnalysisManager.exportSpecificMonth(year, month);
                }
                CloudAnalysisManager.uploadSpecificMonth(year, month);
            }
            result.put("status", "success");
        } else {
            result.put("status", "failed");
            result.put("message", InterProviderFactory.getProvider().getLocText("Dec-Cloud_Operation_Maintenance_Market_Connected_Failed"));
        }
        return result;
    }
}
