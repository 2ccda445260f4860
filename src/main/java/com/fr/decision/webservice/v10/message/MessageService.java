package com.fr.decision.webservice.v10.message;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.system.bean.message.SystemMessage;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息: system messages to users, stored for them to read in the platform.
 */
public class MessageService {

    private static final String SUPER_USER_CUSTOM_ROLE = "super-user-custom-role";

    /**
     * Volatile is needed for the double-checked locking below, so that no thread sees a reference
     * to a partly built instance.
     */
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
        // A null user is skipped without saving or logging anything.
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
            // Each send logs its own failure, so one failed admin does not stop the rest. The
            // outer catch covers only the lookup.
            for (User admin : admins.getList()) {
                sendMessageByUser(admin, message, url, urlType);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Stores the message as it is.
     */
    public void saveMessage(Message message) throws Exception {
        // Unlike sendMessageByUser, failures here reach the caller.
        SystemContext.getInstance().getMessageController().saveMessage(message);
    }

    /**
     * A page of the user's messages, newest first: "items" and "total" (of all that match).
     * Page (from 1) and count page the list when count is given; the keyword is looked for in the
     * text; type keeps one message type; unread and untoast keep the messages not read or not
     * toasted yet.
     */
    public Map<String, Object> getMessages(String username, String page, String count, String keyword, String type,
                                           boolean unread, boolean untoast) throws Exception {
        QueryCondition condition = userCondition(username);
        if (StringUtils.isNotEmpty(keyword)) {
            condition.addRestriction(RestrictionFactory.like("message", keyword));
        }
        if (StringUtils.isNotEmpty(type)) {
            // A non-numeric type throws NumberFormatException.
            condition.addRestriction(RestrictionFactory.eq("type", Integer.parseInt(type)));
        }
        if (unread) {
            condition.addRestriction(RestrictionFactory.eq("readed", false));
        }
        if (untoast) {
            condition.addRestriction(RestrictionFactory.eq("toasted", false));
        }
        // Without a count the whole matching list is returned and page is ignored.
        if (StringUtils.isNotEmpty(count)) {
            long size = Long.parseLong(count);
            // A blank page means the first page, and a page below 1 is raised to 1. With page "3"
            // and count "10", 20 messages are skipped and 10 are returned. A non-numeric page or
            // count throws NumberFormatException.
            long pageNumber = StringUtils.isEmpty(page) ? 1L : Math.max(1L, Long.parseLong(page));
            condition.skip((pageNumber - 1) * size).count(size);
        }
        condition.addSort("createTime", true);
        DataList<Message> messages = SystemContext.getInstance().getMessageController().findWithTotalCount(condition);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("items", messages.getList());
        // The total counts every match, not only the returned page, so callers can work out the
        // number of pages.
        result.put("total", messages.getTotalCount());
        return result;
    }

    /**
     * The number of the user's messages not read yet.
     */
    public long getUnreadMessages(String username) throws Exception {
        QueryCondition condition = userCondition(username).addRestriction(RestrictionFactory.eq("readed", false));
        return SystemContext.getInstance().getMessageController().findWithTotalCount(condition).getTotalCount();
    }

    /**
     * Deletes the user's messages of the type with the ids; with no ids, all of the user's
     * messages of the type.
     */
    public void deleteMessages(String username, String[] ids, int type) throws Exception {
        // The type restriction also applies when ids are given, so a listed id of another type is
        // kept.
        QueryCondition condition = idsCondition(username, ids).addRestriction(RestrictionFactory.eq("type", type));
        SystemContext.getInstance().getMessageController().remove(condition);
    }

    /**
     * Marks the user's messages with the ids (with no ids, all of them) as toasted.
     */
    public void updateToasted(String username, String[] ids) throws Exception {
        // Only messages not yet toasted are loaded, so ones already marked are not written again.
        // Each message is saved on its own, so a failure part way leaves the earlier ones updated.
        for (Message message : findMessages(idsCondition(username, ids).addRestriction(RestrictionFactory.eq("toasted", false)))) {
            message.setToasted(true);
            SystemContext.getInstance().getMessageController().updateMessage(message);
        }
    }

    /**
     * Marks the user's messages with the ids (with no ids, all of them) as read.
     */
    public void updateReaded(String username, String[] ids) throws Exception {
        for (Message message : findUnread(username, ids)) {
            message.setReaded(true);
            SystemContext.getInstance().getMessageController().updateMessage(message);
        }
    }

    /**
     * The user's unread messages with the ids (with no ids, all of them).
     */
    public List<Message> findUnread(String username, String[] ids) throws Exception {
        return findMessages(idsCondition(username, ids).addRestriction(RestrictionFactory.eq("readed", false)));
    }

    private List<Message> findMessages(QueryCondition condition) throws Exception {
        return SystemContext.getInstance().getMessageController().findMessages(condition);
    }

    private QueryCondition userCondition(String username) throws Exception {
        // Every query is tied to the id of the user resolved from the name, so ids that belong to
        // other users never match.
        return QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", UserService.getInstance().getCurrentUserId(username)));
    }

    private QueryCondition idsCondition(String username, String[] ids) throws Exception {
        QueryCondition condition = userCondition(username);
        // Null or empty ids add no id restriction, which widens the call to all of the user's
        // messages.
        if (ids != null && ids.length > 0) {
            condition.addRestriction(RestrictionFactory.in("id", Arrays.asList(ids)));
        }
        return condition;
    }
}
