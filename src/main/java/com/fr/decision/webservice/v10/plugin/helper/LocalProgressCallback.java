/*
 * Relays the progress of a plugin installed from an uploaded file. Updates become a percentage
 * string on the shared progress bean and are pushed to the user's WebSocket clients. The final
 * result goes through ProgressCallBackHelper.done, after which the uploaded file is deleted.
 * Failures in either step are logged, not rethrown.
 */
package com.fr.decision.webservice.v10.plugin.helper;

import com.fr.decision.webservice.bean.plugin.progress.PluginProgressBean;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.manage.control.PluginTaskResult;
import com.fr.plugin.manage.control.ProgressCallback;
import com.fr.stable.CommonUtils;

import java.io.File;

/**
 * 本地上传安装插件处理插件task的回调
 */
public class LocalProgressCallback implements ProgressCallback {

    private PluginProgressBean progress;
    private String username;
    private String option;
    /**
     * The uploaded package. It lives only until done finishes.
     */
    private File file;
    private static final int PERCENT_100 = 100;

    private String channel = "";

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public LocalProgressCallback(String username, PluginProgressBean progress, String option, File file) {
        this.progress = progress;
        this.username = username;
        this.option = option;
        this.file = file;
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

    @Override
    public void done(PluginTaskResult result) {
        try {
            ProgressCallBackHelper.done(result, progress, username, option);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            //清空上传文件
            CommonUtils.deleteFile(file);
        }


    }
}
