/*
 * Emails a user their new password after a reset, provided four conditions hold: the reset
 * reminder setting is on, the mail server configuration is valid, the bean is flagged as a
 * password reset and it has an email address. Sending runs on a one-off single-thread executor, so
 * remind returns at once. Any failure is logged and turned into a message for the user resolved
 * from the request.
 */
package com.fr.decision.webservice.v10.user.remind;

import com.fr.base.EmailManager;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.config.EmailServerConfig;
import com.fr.decision.authority.data.User;
import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.config.UserRemindConfig;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;

/**
 * 重置密码后邮件提醒
 */
public class EmailRemindAfterUserResetPassword implements UserRemindProvider {
    /**
     * Name given to the thread factory of the sending executor.
     */
    public static final String MARK_STRING = "EmailRemindAfterUserResetPassword";

    @Override
    public void remind(HttpServletRequest req, final UserBean userBean, final String serviceUrlInfo) throws Exception {
        // isResetPassword is the one condition this reminder has that the add-user reminder lacks;
        // without it, updates that leave the password unchanged send no mail.
        if (UserRemindConfig.getInstance().isEmailRemindAfterResetPassword() &&
                EmailServerConfig.getInstance().isEmailConfigValid() &&
                userBean.isResetPassword() &&
                StringUtils.isNotEmpty(userBean.getEmail())) {
            // Looked up on the calling thread before submission; the task uses it only to address
            // the failure message.
            final User user = UserService.getInstance().getUserByRequest(req);
            // One executor per call. The shutdown in finally lets the queued task finish and then
            // frees the thread.
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(MARK_STRING));
            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String subject = AppearanceConfig.getInstance().getPlatformTitle();
                            // Only the Base64-decoded password goes into the localized text; the
                            // username appears only in the error message.
                            String info = InterProviderFactory.getProvider().getLocText("Dec-Remind_After_Reset_Password", WebServiceUtils.getBase64DecodeStr(userBean.getPassword()));
                            String content = subject + ":" + serviceUrlInfo + "，" + info;
                            EmailManager.getInstance().send(userBean.getEmail(), subject, content);
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                            MessageService.getInstance().sendMessageByUser(user,
                                    InterProviderFactory.getProvider().getLocText("Fine-Dec_Send_Email_Error_Change_Password", userBean.getUsername()),
                                    "system/email", MessageUrlType.MODULE);
                        }
                    }
                };
                singleThreadExecutor.submit(runnable);
            } finally {
                singleThreadExecutor.shutdown();
            }
        }
    }
}
