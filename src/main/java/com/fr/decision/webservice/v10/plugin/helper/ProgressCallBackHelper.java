/*
 * Completes a plugin task's progress report. It sets the status to success, or to failed with the
 * top-level error code, and attaches per-plugin message text and switched-reason extras. It then
 * pushes the bean to the user's WebSocket clients. Both progress callbacks call it when their task
 * ends.
 */
package com.fr.decision.webservice.v10.plugin.helper;

import com.fr.decision.webservice.bean.plugin.progress.PluginProgressBean;
import com.fr.plugin.manage.control.PluginTaskResult;

public class ProgressCallBackHelper {
    private ProgressCallBackHelper(){}
    public static void done(PluginTaskResult result, PluginProgressBean progress, String username, String option) throws Exception{
        // The message text is built before the status so both outcomes carry it.
        String info = PluginUtils.getSuccessInfo(result);
        if (result.isSuccess()) {
            progress.setStatus("success");
        } else {
            progress.setStatus("failed");
            progress.setErrorCode(String.valueOf(result.errorCode().getCode()));
        }
        progress.setInfo(info);
        progress.setExtraAttribute(PluginUtils.getCurrResultExtraInfo(result));
        PluginUtils.sendWebSocket(option, progress, username);
    }
}
