/*
 * Sends memory-warning alerts asynchronously. sendMessage queues a task on a single-threaded
 * executor. That task builds the alert text from the application name and, in cluster setups, the
 * node name. If warnings are enabled in PrewarningConfig, it then gathers phone, mail and platform
 * recipients into a list of SendSupport objects and sends each in turn. Each channel has its own
 * on/off switch and recipient list, and blank entries are skipped. The executor is shut down
 * through a servlet-stop listener registered when the single eagerly created instance is built.
 */
package com.fr.decision.system.monitor;

import com.fr.base.FRContext;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.decision.authority.data.User;
import com.fr.decision.config.PrewarningConfig;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.system.bean.message.SystemMessage;
import com.fr.decision.system.monitor.impl.MailMessage;
import com.fr.decision.system.monitor.impl.PhoneMessage;
import com.fr.decision.system.monitor.impl.PlatformMessage;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageSendManager {

    /**
     * The mail subject is resolved once, when the class is initialized.
     */
    private static final String ALERT_SUBJECT = InterProviderFactory.getProvider().getLocText("Dec-Monitor_Memory_Warning");

    /**
     * Eager singleton: the constructor runs at class initialization, creating the executor and
     * registering the stop listener.
     */
    private static MessageSendManager ourInstance = new MessageSendManager();

    private ExecutorService executorService;

    private MessageSendManager() {
        // A single worker thread runs alert tasks one at a time in submission order.
        executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("MessageSendManager"));

        // After shutdown, queued tasks still finish, but the executor rejects any further submit.
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            public void onServletStop() {
                try {
                    if (executorService != null) {
                        executorService.shutdown();
                    }
                } catch (Throwable t) {
                    // The failure is only logged, without its exception.
                    FineLoggerFactory.getLogger().error("shutdown message send Thread failed");
                }
            }
        });
    }

    public static MessageSendManager getInstance() {
        return ourInstance;
    }

    public void sendMessage() {
        // Returns at once; recipients and texts are read from configuration when the task runs,
        // not when it is queued.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String webAppName = FRContext.getCommonOperator().getAppName();
                ClusterNode clusterNode = ClusterBridge.getView().getCurrent();
                String clusterName = "";
                // The current node is fetched regardless, but its name appears only when the
                // cluster config reports cluster mode; otherwise clusterName stays "".
                if (ClusterBridge.getConfig().isCluster()) {
                    clusterName = clusterNode.getName() + InterProviderFactory.getProvider().getLocText("Dec-Cluster_Node");
                }
                // Mail and platform recipients receive this localized text with the app name and
                // cluster label inserted.
                String content = InterProviderFactory.getProvider().getLocText("Dec-Memory_Warning_Info_With_Cluster",
                        new String[]{webAppName, clusterName});
                // Phone recipients get a JSON string of placeholder values instead of the full
                // text, for example {"#webname#": app name, "#clustername#": ""} when not
                // clustered.
                JSONObject jsonObject = ((JSONObject)JSONFactory.createJSON(JSON.OBJECT))
                        .put("#webname#", webAppName).put("#clustername#", clusterName);
                List<SendSupport> sendList = new LinkedList<SendSupport>();
                // With warnings off, the list stays empty and the loop below sends nothing.
                if (PrewarningConfig.getInstance().isWarningOpen()) {
                    addPhoneReceivers(sendList, jsonObject.toString());
                    addMailReceivers(sendList, content);
                    addPlatformReceivers(sendList, content);
                }
                for (SendSupport sendSupport : sendList) {
                    // Each send has its own try, so one failing recipient is logged and the rest
                    // still receive the alert.
                    try {
                        sendSupport.send();
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(sendSupport + " send failed", e);
                    }
                }
            }
        });
    }

    private void addPhoneReceivers(List<SendSupport> sendList, String content) {
        // Nothing is added unless SMS reminders are on; a null list or blank numbers add nothing.
        if (PrewarningConfig.getInstance().isMessageRemindOpen()) {
            List<String> phoneNumbers = PrewarningConfig.getInstance().getPhoneNumbers();
            if (phoneNumbers != null) {
                for (String phoneNumber : phoneNumbers) {
                    if (StringUtils.isNotEmpty(phoneNumber)) {
                        sendList.add(new PhoneMessage(phoneNumber, content));
                    }
                }
            }
        }
    }

    private void addMailReceivers(List<SendSupport> sendList, String content) {
        if (PrewarningConfig.getInstance().isMailRemindOpen()) {
            List<String> mailReceivers = PrewarningConfig.getInstance().getMailReceivers();
            if (mailReceivers != null) {
                for (String mailReceiver : mailReceivers) {
                    if (StringUtils.isNotEmpty(mailReceiver)) {
                        // Every mail uses the fixed subject resolved at class initialization.
                        sendList.add(new MailMessage(mailReceiver, ALERT_SUBJECT, content));
                    }
                }
            }
        }
    }

    private void addPlatformReceivers(List<SendSupport> sendList, String content) {
        if (PrewarningConfig.getInstance().isPlatformMessageRemindOpen()) {
            List<String> platformMessageReceivers = PrewarningConfig.getInstance().getPlatformMessageReceiver();
            if (platformMessageReceivers != null) {
                for (String platformReceiver : platformMessageReceivers) {
                    if (StringUtils.isNotEmpty(platformReceiver)) {
                        sendList.add(generatePlatformMessage(platformReceiver, content));
                    }
                }
            }
        }
    }

    private SendSupport generatePlatformMessage(String platformReceiver, String content) {
        User user = null;
        Message message = new SystemMessage();
        try {
            // The receiver text is first converted to a username, then looked up as a user.
            user = UserService.getInstance().getUserByUserName(WebServiceUtils.getUsernameByText(platformReceiver));
            message = new SystemMessage(user.getId(), user.getUserName(), content,
                    "intelligence/cloud", "", 1L, MessageUrlType.MODULE.toInt());
        } catch (Exception e) {
            // If the lookup or message construction throws, the error is logged and a
            // PlatformMessage is still returned with the user found so far, possibly null, and a
            // default SystemMessage.
            FineLoggerFactory.getLogger().error("Generate platform message error.", e);
        }
        return new PlatformMessage(user, message);
    }
}
