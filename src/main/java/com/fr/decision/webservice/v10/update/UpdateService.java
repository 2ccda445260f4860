/*
 * Runs the platform's jar update and its supporting actions: listing, restoring and deleting
 * update backups, reporting progress, and fetching the build number and change log from the cloud
 * service. updateJar marks an update as running in the "update" state hub, then a background
 * thread fills the shared file list, backs those files up and runs UpdateExecutor;
 * getUpdateProcess reads the same state hub keys to report progress or the final status. Restoring
 * also refills the file list and backs up the current jars first. The change log is fetched once
 * per product, merged, sorted and filtered by title prefix and keyword.
 */
package com.fr.decision.webservice.v10.update;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.decision.update.UpdateExecutor;
import com.fr.decision.update.info.DecUpdateCallBack;
import com.fr.decision.webservice.exception.backup.CannotUpdateException;
import com.fr.decision.webservice.v10.backup.DownloadItem;
import com.fr.decision.webservice.v10.backup.module.BackupFactory;
import com.fr.decision.webservice.v10.backup.module.BaseModuleBackup;
import com.fr.decision.webservice.v10.backup.module.JarBackup;
import com.fr.decision.webservice.v10.backup.module.ModuleBackupProvider;
import com.fr.general.CloudCenter;
import com.fr.general.http.HttpToolbox;
import com.fr.intelli.record.MetricRegistry;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

public class UpdateService {
    private static volatile UpdateService instance;
    /**
     * Shared by rollback and updateJar: it holds the lib paths to back up and is cleared and
     * refilled by initDownloadItem before each use.
     */
    private static List<String> files = new LinkedList<String>();
    private static final String DATE = "yyyy-MM-dd";
    /**
     * Change log entries are kept only when their upper-cased title starts with one of these;
     * titles from VISUAL, CORE, DB or CRON are fetched but dropped.
     */
    private static final String[] LOG_TYPE_WHITELIST = {"DEC", "REPORT", "MOBILE", "DESIGN", "CHART"};
    private static final String[] PROJECT_VALUES = {"DEC", "REPORT", "VISUAL", "CORE", "DB", "CRON", "CHART"};

    public static UpdateService getInstance() {
        if (instance == null) {
            synchronized (UpdateService.class) {
                if (instance == null) instance = new UpdateService();
            }
        }
        return instance;
    }

    /**
     * Returns an empty list rather than null when no jar backup provider exists.
     */
    public List<BackupNodeBean> getBackupList() throws Exception {
        ModuleBackupProvider provider = BaseModuleBackup.fromModuleName(JarBackup.MODULE_NAME);
        if (provider != null) {
            return provider.getManualBackupNodesByModuleName("update");
        }
        return new ArrayList<BackupNodeBean>();
    }

    /**
     * The current jars are backed up before restoring, so a rollback can itself be undone; the
     * restored node is then deleted, so each backup can be restored only once.
     */
    public void rollback(String id) throws Exception {
        initDownloadItem();
        ModuleBackupProvider provider = BackupFactory.createBackupModule(JarBackup.MODULE_NAME);
        if (provider != null) {
            provider.manualBackup(files, "", "update");
            provider.rollback(id);
            provider.deleteBackupNodes(new String[]{id});
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Monitor-Menu_Backup_Restore", "Dec-Update", "Dec-Backup_File", "Dec-Log_Restore"));
        }
    }

    public void deleteBackup(String[] ids) throws Exception {
        ModuleBackupProvider provider = BaseModuleBackup.fromModuleName(JarBackup.MODULE_NAME);
        if (provider != null) {
            // Deletion goes through the provider under the "Dec-Update" label; without a provider
            // nothing happens.
            provider.deleteBackupNodes("Dec-Update", ids);
        }
    }

    /**
     * Synchronized on the service, and the flag is set before the thread starts, so a progress
     * poll right after this call already sees an update running.
     */
    public synchronized void updateJar() throws Exception {
        if (ModuleContext.isDesignerStartup()) {
            throw new CannotUpdateException();
        }
        final StateHubService updateService = StateHubManager.applyForService("update");
        // A second request while an update is running returns at once; the check and the set are
        // made under the service's lock, so two close calls cannot both start.
        if (updateService.get("updating") != null && (boolean) updateService.get("updating")) {
            return;
        }
        updateService.put("updating", true);
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // The file list must be filled before the backup below, otherwise the backup
                    // would cover the previous run's files or none.
                    initDownloadItem();
                    initProcess(updateService);
                    ModuleBackupProvider provider = BackupFactory.createBackupModule(JarBackup.MODULE_NAME);
                    if (provider != null) {
                        provider.manualBackup(files, "", "update");
                    }

                    // The callback gets the same state hub, so progress written during execution
                    // is what getUpdateProcess reports.
                    boolean success = UpdateExecutor.getInstance().execute(new DecUpdateCallBack(updateService));
                    if (success) {
                        updateService.put("updating", false);
                        updateService.put("status", "success");
                    } else {
                        updateService.put("updating", false);
                        updateService.put("status", "error");
                    }
                } catch (Exception e) {
                    // The message key is written only on this path, and a failure while recording
                    // the error is ignored so the finally block still runs.
                    try {
                        updateService.put("status", "error");
                        updateService.put("message", e.getMessage());
                    } catch (Exception e2) {
                    }
                } finally {
                    try {
                        // The running flag is cleared whatever happened, so a failed update never
                        // blocks the next one.
                        updateService.put("updating", false);
                    } catch (Exception e2) {
                    }
                }
            }

            // Counters are reset to zero before the backup and download, so a poll never shows
            // numbers left from an earlier update.
            private void initProcess(StateHubService updateService) throws Exception {
                updateService.put("updating", true);
                updateService.put("totalFiles", 0);
                updateService.put("downloadedFiles", 0);
                updateService.put("currentSize", 0);
                updateService.put("totalSize", 0);
                updateService.put("currentJarName", "");
            }
        };
        ThreadFactory threadFactory = new NamedThreadFactory(getClass().getSimpleName());
        threadFactory.newThread(runnable).start();
    }

    /**
     * While running it returns the progress counters; otherwise only the status and message from
     * the last finished run.
     */
    public Map<String, Object> getUpdateProcess() throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        StateHubService updateService = StateHubManager.applyForService("update");
        if (updateService.get("updating") != null && (boolean) updateService.get("updating")) {
            result.put("updating", true);
            result.put("totalFiles", updateService.get("totalFiles"));
            result.put("downloadedFiles", updateService.get("downloadedFiles"));
            result.put("totalSize", updateService.get("totalSize"));
            result.put("currentJarName", updateService.get("currentJarName"));
            result.put("currentSize", updateService.get("currentSize"));
        } else {
            result.put("updating", false);
            result.put("status", updateService.get("status"));
            result.put("message", updateService.get("message"));
        }
        return result;
    }

    /**
     * Any failure is logged, leaving the list empty or only partly filled; an empty cloud URL
     * leaves it empty.
     */
    private void initDownloadItem() {
        try {
            files.clear();
            String url = CloudCenter.getInstance().acquireUrlByKind("jar10.update");
            if (StringUtils.isEmpty(url)) {
                return;
            }
            String rep = HttpToolbox.get(url);
            JSONObject jo = new JSONObject(rep);
            JSONArray ja = jo.optJSONArray("server");
            for (int i = 0; i < ja.length(); i++) {
                DownloadItem item = new DownloadItem(ja.optJSONObject(i));
                // Each download item name becomes a path under lib, for example "a.jar" gives
                // lib/a.jar.
                files.add(StableUtils.pathJoin("lib", item.getName()));
            }
            // The files the update empties are backed up too.
            JSONArray removed = jo.optJSONArray("delete");
            for (int i = 0; removed != null && i < removed.length(); i++) {
                files.add(StableUtils.pathJoin("lib", removed.getString(i)));
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Reads the buildNO field from the same update descriptor that initDownloadItem uses.
     */
    public String getLatestJarTime() throws Exception {
        String rep = HttpToolbox.get(CloudCenter.getInstance().acquireUrlByKind("jar10.update"));
        JSONObject jo = new JSONObject(rep);
        return jo.optString("buildNO");
    }

    public List<Map<String, String>> getUpdateLog(String start, String end, String keyword) throws Exception {
        try {
            // Both dates must match yyyy-MM-dd, for example 2020-01-31; a bad date is logged and
            // rethrown before any request is made.
            DateTime.parse(start, DateTimeFormat.forPattern(DATE));
            DateTime.parse(end, DateTimeFormat.forPattern(DATE));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        }
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        List<Map<String, String>> mapList = getSortedLog(start, end);
        if (mapList != null && !mapList.isEmpty()) {
            // Walks the ascending list from the end, so the result is newest first.
            for (int i = mapList.size() - 1; i >= 0; i--) {
                Map<String, String> map = mapList.get(i);
                String title = map.get("title");
                String updateTime = map.get("update");
                String createTime = map.get("create");
                if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(updateTime) && StringUtils.isNotEmpty(createTime)) {
                    if (isLogWhiteList(title)) {
                        // Matches when the keyword occurs in the title or the raw update time; an
                        // empty keyword matches every entry.
                        if (title.contains(keyword) || updateTime.contains(keyword)) {
                            Date update = new Date(updateTime);
                            Date create = new Date(createTime);
                            //时间格式转换
                            map.put("update", String.valueOf(update.getTime()));
                            map.put("create", String.valueOf(create.getTime()));
                            result.add(map);
                        }
                    }
                }
            }
        }
        return result;
    }

    private List<Map<String, String>> getSortedLog(String start, String end) throws Exception {
        String logURL = CloudCenter.getInstance().acquireUrlByKind("changelog10");
        //按产品名（REPORT，DESIGN，MOBILE）获取更新日志
        logURL = logURL + "&start=" + start + "&end=" + end;
        String rep = HttpToolbox.get(logURL);
        ObjectMapper mapper = new ObjectMapper();
        List<Map<String, String>> mapList = mapper.readValue(rep, new TypeReference<List<Map<String, String>>>() {
        });
        for (String projectValue : PROJECT_VALUES) {
            //替换URL中的产品名，获取其他产品的更新日志
            String tempRep = HttpToolbox.get(logURL.replace("DESIGN", projectValue));
            List<Map<String, String>> tempMapList = mapper.readValue(tempRep, new TypeReference<List<Map<String, String>>>() {
            });
            mapList.addAll(tempMapList);
        }

        //根据更新时间做排序
        Collections.sort(mapList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> map1, Map<String, String> map2) {
                Date d1 = StringUtils.isEmpty(map1.get("update")) ? new Date(0) : new Date(map1.get("update"));
                Date d2 = StringUtils.isEmpty(map2.get("update")) ? new Date(0) : new Date(map2.get("update"));
                // Sorted ascending by update time; an entry with no update time sorts first and is
                // skipped later, one whose update time cannot be parsed makes the sort throw.
                return d1.compareTo(d2);
            }
        });
        return mapList;
    }

    /**
     * Case-insensitive prefix test: "report fix" becomes "REPORT FIX" and matches REPORT, while
     * "core fix" matches nothing.
     */
    private boolean isLogWhiteList(String logTitle) {
        String log = logTitle.toUpperCase();
        for (String logType : LOG_TYPE_WHITELIST) {
            if (log.startsWith(logType)) {
                return true;
            }
        }
        return false;
    }
}
