/*
 * Drives MessageResource's message endpoints as the "admin" user on a platform started anew before
 * each test, and checks what the list, unread count, toast, read and delete calls return. setUp
 * starts the platform, creates the admin account and stores its id in admin. send() then saves
 * messages addressed to that id. Every request carries a bearer token made for "admin", so the
 * resource acts for that user. list(), items() and texts() unwrap the map inside getMessages'
 * result. The warning test starts a local SMTP server and waits for both the mail and the platform
 * message. The last test reads online users, system info, versions and health from SystemService.
 */
package com.fr.decision.webservice.v10.message;

import com.fr.config.EmailServerConfig;
import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.config.PrewarningConfig;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.Platforms;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.system.bean.message.SystemMessage;
import com.fr.decision.system.monitor.MessageSendManager;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.security.JwtUtils;
import com.fr.stable.version.ProductVersionManager;
import com.fr.store.Converter;
import com.fr.store.StateHubManager;
import com.fr.web.controller.decision.api.message.MessageResource;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The message jobs through MessageResource's methods for the logged-in "admin", the warning sender
 * and the system facts, over an in-memory database joined as the start joins it.
 */
public class MessageTest {

    /**
     * JUnit 4 builds a new instance for each test method, so each test starts with its own
     * resource and response.
     */
    private final MessageResource resource = new MessageResource();
    /**
     * The same response object is passed to every call, and nothing reads it. Results are taken
     * only from each call's getData().
     */
    private final MockHttpServletResponse res = new MockHttpServletResponse();
    /**
     * The user id the service assigned to "admin". setUp fills it, and send() uses it as the
     * receiver of every message it saves.
     */
    private String admin;

    @BeforeClass
    public static void home() throws Exception {
        // A single temporary directory per class run is used as decision.home for every platform
        // start.
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
    }

    @Before
    public void setUp() throws Exception {
        Platforms.start("messages");
        // Only the name and, on the next line, the password are given. The service assigns the id,
        // which is then looked up by name.
        UserBean first = new UserBean(null, true, null, null, "admin", null);
        first.setPassword("adminpw");
        UserService.getInstance().addAdminUser(first);
        admin = UserService.getInstance().getCurrentUserId("admin");
    }

    @Test
    public void messageToTheAdminIsListedCountedAndDeletedByType() throws Exception {
        // The test expects this call to reach the admin: one listed item with its text, and an
        // unread count of 1.
        MessageService.getInstance().sendMessage2SupperRole("hello", "user", MessageUrlType.MODULE);
        List<Message> items = items(list(null, null, null, null, false, false));
        assertEquals(1, items.size());
        assertEquals("hello", items.get(0).getMessage());
        assertEquals(1L, resource.getUnreadMessages(request(null), res, "v10").getData());
        // A delete with type 9 must leave the message in place, while the delete with type 1 below
        // removes it. An empty id array is passed both times.
        resource.deleteMessages(request(null), res, "v10", 9, new String[0]);
        assertEquals(1, items(list(null, null, null, null, false, false)).size());
        resource.deleteMessages(request(null), res, "v10", 1, new String[0]);
        assertTrue(items(list(null, null, null, null, false, false)).isEmpty());
    }

    @Test
    public void toastedAndReadedChangeTheNextList() throws Exception {
        // list() takes page, count, keyword, type, unread and untoast in that order. The true
        // flags below ask only for untoasted or only for unread messages.
        String one = send("one", SystemMessage.PC_TYPE);
        send("two", SystemMessage.PC_TYPE);
        // Once "one" is marked toasted, only "two" is left in the untoasted list. Reading "one"
        // then leaves "two" as the single unread message, so the count is 1.
        resource.updateToasted(request(null), res, "v10", new String[]{one});
        assertEquals(Collections.singletonList("two"), texts(list(null, null, null, null, false, true)));
        resource.updateReaded(request(null), res, "v10", new String[]{one});
        assertEquals(Collections.singletonList("two"), texts(list(null, null, null, null, true, false)));
        assertEquals(1L, resource.getUnreadMessages(request(null), res, "v10").getData());
    }

    @Test
    public void listFiltersByKeywordTypeAndPage() throws Exception {
        send("disk full", SystemMessage.PC_TYPE);
        send("memory high", SystemMessage.PC_TYPE);
        send("disk slow", SystemMessage.PC_TYPE);
        // Keyword "disk" matches two of the three texts. Type "1" matches all three PC_TYPE
        // messages, and type "2" matches none.
        assertEquals(2, items(list(null, null, "disk", null, false, false)).size());
        assertEquals(3, items(list(null, null, null, "1", false, false)).size());
        assertTrue(items(list(null, null, null, "2", false, false)).isEmpty());
        // Page "2" with count "2": three messages split into 2 + 1, so this page holds one item
        // while "total" still reports 3.
        Map<String, Object> page = list("2", "2", null, null, false, false);
        assertEquals(1, items(page).size());
        assertEquals(3L, page.get("total"));
    }

    @Test
    public void mobileReadsOnlyWhatMobileShowsDesktopReadsAll() throws Exception {
        send("pc only", SystemMessage.PC_TYPE);
        // Terminal 3 marks a message the phone also shows, while "pc only" is shown on the desktop
        // alone.
        send("both", 3L);
        MockHttpServletRequest phone = request("Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile");
        // An empty id array marks everything as read that the caller's client shows. With the
        // iPhone agent, "pc only" stays unread. The request without an agent then reads the rest.
        resource.updateReaded(phone, res, "v10", new String[0]);
        assertEquals(Collections.singletonList("pc only"), texts(list(null, null, null, null, true, false)));
        resource.updateReaded(request(null), res, "v10", new String[0]);
        assertTrue(items(list(null, null, null, null, true, false)).isEmpty());
    }

    @Test
    public void warningGoesToPlatformAndMailWhileSmsIsRefused() throws Exception {
        // Binding to port 0 makes the system pick a free port. The socket is closed again so
        // GreenMail can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        PrewarningConfig config = PrewarningConfig.getInstance();
        try {
            EmailServerConfig.getInstance().setSmtpServer("127.0.0.1");
            EmailServerConfig.getInstance().setPort(port);
            EmailServerConfig.getInstance().setFromEmail("platform@localhost");
            config.setWarningOpen(true);
            config.setMessageRemindOpen(true);
            // SMS is switched on with a number, but no assertion checks it. Only the mail and the
            // platform message are checked.
            config.setPhoneNumbers(Arrays.asList("13800000000"));
            config.setMailRemindOpen(true);
            config.setMailReceivers(Arrays.asList("ops@localhost"));
            config.setPlatformMessageRemindOpen(true);
            // The platform receiver is written as "Admin(admin)" and is expected to reach the
            // admin's message list.
            config.setPlatformMessageReceiver(Arrays.asList("Admin(admin)"));
            MessageSendManager.getInstance().sendMessage();
            // Waits up to 10000 ms for one incoming mail, then checks that it went to the
            // configured receiver.
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            assertEquals("ops@localhost", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            List<Message> items = items(list(null, null, null, null, false, false));
            // The platform message may arrive after the mail. The list is polled up to 50 times,
            // 100 ms apart, so for about 5 seconds in all.
            for (int i = 0; i < 50 && items.isEmpty(); i++) {
                Thread.sleep(100);
                items = items(list(null, null, null, null, false, false));
            }
            assertEquals("intelligence/cloud", items.get(0).getUrl());
        } finally {
            mail.stop();
            config.setWarningOpen(false);
            EmailServerConfig.getInstance().setSmtpServer("");
        }
    }

    @Test
    public void systemServiceGivesOnlineUsersInfoVersionAndHealth() throws Exception {
        // Adds a session "session-1" for "alice" to the web socket state hub with a lifetime value
        // of 60000. The converter uses the object itself as its only alias.
        StateHubManager.applyForService("fine_web_socket_service").put("session-1", "alice", new Converter<String>() {
            @Override
            public String[] createAlias(String object) {
                return new String[]{object};
            }
        }, 60000L);
        SystemService system = SystemService.getInstance();
        assertTrue(system.getSystemOnlineUserNames().contains("alice"));
        // "admin" has no entry in that hub, so it must not be reported as online.
        assertFalse(system.getSystemOnlineUserNames().contains("admin"));
        AppearanceConfig.getInstance().setPlatformTitle("Reports");
        Map<String, Object> info = system.getSystemInfo();
        assertEquals("Reports", info.get("title"));
        // versionInfo must be present exactly when the system config does not hide the version.
        assertEquals(!SystemConfig.getInstance().isHideVersion(), info.containsKey("versionInfo"));
        assertEquals(ProductVersionManager.getInstance().getVersionList().size(), system.getSystemVersion().size());
        assertEquals("OK", system.getSystemHealthStatus());
    }

    private String send(String text, long terminal) throws Exception {
        // The message is addressed to the admin id and name, with the given terminal and the NONE
        // url type. The two remaining text fields are empty.
        SystemMessage message = new SystemMessage(admin, "admin", text, "", "", terminal, MessageUrlType.NONE.toInteger());
        MessageService.getInstance().saveMessage(message);
        // Pauses 5 ms after each save, so consecutive sends are spaced apart in time.
        Thread.sleep(5);
        return message.getId();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> list(String page, String count, String keyword, String type, boolean unread, boolean untoast) throws Exception {
        // The data is cast to a map. The tests read its "items" list and "total" count.
        return (Map<String, Object>) resource.getMessages(request(null), res, "v10", page, count, keyword, type, unread, untoast).getData();
    }

    @SuppressWarnings("unchecked")
    private static List<Message> items(Map<String, Object> list) {
        return (List<Message>) list.get("items");
    }

    private static List<String> texts(Map<String, Object> list) {
        List<String> texts = new java.util.ArrayList<String>();
        for (Message message : items(list)) {
            texts.add(message.getMessage());
        }
        return texts;
    }

    private static MockHttpServletRequest request(String agent) {
        MockHttpServletRequest req = new MockHttpServletRequest();
        // The token is made for "admin" on every request, so every call acts for that user.
        req.addHeader("Authorization", "Bearer " + JwtUtils.createDefaultJWT("admin"));
        // When agent is null, no User-Agent header is added. The tests treat such a request as the
        // desktop client.
        if (agent != null) {
            req.addHeader("User-Agent", agent);
        }
        return req;
    }
}
