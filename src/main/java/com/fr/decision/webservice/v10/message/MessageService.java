package com.fr.decision.webservice.v10.message;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.system.bean.message.SystemMessage;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.data.DataList;

/**
 * 消息: system messages to users, stored for them to read in the platform.
 */
public class MessageService {

    private static final String SUPER_USER_CUSTOM_ROLE = "super-user-custom-role";

    private static volatile MessageService instance;

    public static MessageService getInstance() {
        if (instance == null) {
            synchronized (MessageService.class) {
                if (instance == null) {
                    instance = new MessageService();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the message for the user; a failure is logged, not thrown, so that sending a message
     * never breaks the work that sends it.
     */
    public void sendMessageByUser(User user, String message, String url, MessageUrlType urlType) {
        if (user == null) {
            return;
        }
        try {
            SystemContext.getInstance().getMessageController().saveMessage(new SystemMessage(user.getId(), user.getUserName(),
                    message, url, StringUtils.EMPTY, SystemMessage.PC_TYPE, urlType.toInteger()));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Sends the message to every super admin.
     */
    public void sendMessage2SupperRole(String message, String url, MessageUrlType urlType) {
        try {
            DataList<User> admins = AuthorityContext.getInstance().getUserController()
                    .findByCustomRole(SUPER_USER_CUSTOM_ROLE, QueryFactory.create());
            for (User admin : admins.getList()) {
                sendMessageByUser(admin, message, url, urlType);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
