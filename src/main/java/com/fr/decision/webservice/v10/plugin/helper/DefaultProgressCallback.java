/*
 * Relays the progress of an online plugin task to the browser. Each update is written as a
 * percentage string onto the shared PluginProgressBean and pushed over WebSocket to the given
 * user's clients under the event "plugin_status_" + option. At the end, the final result is handed
 * to ProgressCallBackHelper.done. Errors in either step are logged, not rethrown, so a failed push
 * does not stop the plugin task.
 */
package com.fr.decision.webservice.v10.plugin.helper;

import com.fr.decision.webservice.bean.plugin.progress.PluginProgressBean;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.manage.control.AbstractDealPreTaskCallback;
import com.fr.plugin.manage.control.PluginTask;
import com.fr.plugin.manage.control.PluginTaskResult;

/**
 * 正常流程（在线安装）处理插件task的回调
 */
public class DefaultProgressCallback extends AbstractDealPreTaskCallback {


    /**
     * The same bean is changed in place on every update, so the final message built in allDone
     * carries the last percentage too.
     */
    private PluginProgressBean progress;
    private String username;
    private String option;

    private static final int PERCENT_100 = 100;

    /**
     * The channel is only stored and read back through its accessors.
     */
    private String channel = "";

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public DefaultProgressCallback(PluginTask pluginTask,
                                   PluginProgressBean progress,
                                   String username,
                                   String option) {
        super(pluginTask);
        this.progress = progress;
        this.username = username;
        this.option = option;
    }

    @Override
    public void updateProgress(String description, double aProgress) {
        try {
            //设置插件进度
            progress.setProgress(Math.round(aProgress * PERCENT_100) + "%");
            PluginUtils.sendWebSocket(option, progress, username);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }


    }

    /**
     * 当流程结束时调用该方法。
     *
     * @param result task返回值
     */
    @Override
    public void allDone(PluginTaskResult result) {
        try {
            ProgressCallBackHelper.done(result, progress, username, option);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
