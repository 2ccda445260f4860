/*
 * Drives user, department, post, role and password management through the services against a
 * platform restarted before each test. Every test starts with the password strategy switched off
 * and one admin named admin, then adds the users, departments and roles it needs by calling the
 * services directly. Helper builders create the request beans, Base64-encoding every password,
 * since the services take passwords in that form. Two tests start a local SMTP server to check
 * reminder mails and the captcha used when an email address changes, and reset the SMTP host
 * afterwards.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.config.EmailServerConfig;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.data.User;
import com.fr.decision.config.PasswordStrategyConfig;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.config.UserRemindConfig;
import com.fr.decision.webservice.bean.user.AccountChangeBean;
import com.fr.decision.webservice.bean.user.DepPostUpdateBean;
import com.fr.decision.Platforms;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.bean.user.PasswordChangeBean;
import com.fr.decision.webservice.bean.user.UserAdditionBean;
import com.fr.decision.webservice.bean.user.UserAvailableFilter;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.bean.user.UserClearSelectAllBean;
import com.fr.decision.webservice.bean.user.UserSearchBean;
import com.fr.decision.webservice.bean.user.UserUpdateBean;
import com.fr.decision.webservice.exception.captcha.CaptchaErrorException;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.exception.login.OldPwdErrorException;
import com.fr.decision.webservice.exception.login.UserPasswordNeedUpdateException;
import com.fr.decision.webservice.exception.user.UserPasswordStrengthLimitException;
import com.fr.decision.webservice.impl.captcha.CaptchaSender;
import com.fr.decision.webservice.impl.user.type.UserProductType;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.password.strategy.PasswordStrategyService;
import com.fr.decision.webservice.v10.password.strategy.check.PasswordStrengthLimitBox;
import com.fr.decision.webservice.v10.user.remind.EmailRemindAfterAddUser;
import com.fr.decision.webservice.v10.user.remind.EmailRemindAfterUserResetPassword;
import com.fr.security.JwtUtils;
import com.fr.store.StateHubManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The user management jobs through the services, over an in-memory database joined as the start
 * joins it; the first admin is "admin".
 */
public class UserManagementTest {

    /**
     * Shared service singleton; the tests reach every user operation through it.
     */
    private final UserService users = UserService.getInstance();
    /**
     * Id of the first admin, looked up again after each restart because the store is rebuilt.
     */
    private String admin;

    @BeforeClass
    public static void home() throws Exception {
        // A fresh temporary home for this class, set unconditionally so earlier classes' data is
        // not reused.
        System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
    }

    @Before
    public void setUp() throws Exception {
        // Restarted before each test, so users, departments and roles from one test do not reach
        // the next.
        Platforms.start("users");
        // Turns every strategy switch off, because tests below turn some on and
        // PasswordStrengthLimitBox reads these flags.
        PasswordStrategyConfig strategy = PasswordStrategyConfig.getInstance();
        strategy.setPasswordStrengthLimit(false);
        strategy.setPasswordLengthLimit(false);
        strategy.setIncludeNumbers(false);
        strategy.setIncludeCapitalLetters(false);
        strategy.setIncludeSymbol(false);
        strategy.setPasswordUpdateRegularly(false);
        UserBean first = new UserBean(null, true, null, null, "admin", null);
        first.setPassword("adminpw");
        users.addAdminUser(first);
        admin = users.getCurrentUserId("admin");
    }

    @Test
    public void firstAdminIsRefusedOnceInitialised() throws Exception {
        assertTrue(users.isAdmin(admin));
        // Once the server counts as initialised, adding another first admin is refused and the
        // admin list keeps its single entry.
        SystemConfig.getInstance().setServerInitStatus("success");
        try {
            users.addAdminUser(bean("other", "pw"));
            fail();
        } catch (NoPrivilegeException expected) {
            assertEquals(1, users.getAdminUserNameList().size());
        }
    }

    @Test
    public void superAdminAddsEditsForbidsListsAndDeletesUsers() throws Exception {
        String dep = DepartmentService.getInstance().addDepartment(admin, null, "Sales").getId();
        String role = CustomRoleService.getInstance().addCustomRole(admin, "Clerks", "");
        UserBean alice = bean("alice", "pw");
        alice.setDepartmentPostId(dep);
        alice.setRoleIds(new String[]{role});
        users.addUser(alice);
        users.addUser(bean("bob", "pw"));
        try {
            // A second alice is refused by name even with a different password.
            users.addUser(bean("alice", "x"));
            fail();
        } catch (DuplicatedNameException expected) {
        }
        String aliceId = users.getCurrentUserId("alice");
        // A null password leaves the password field null, so the edit changes only the name and
        // email.
        UserBean edit = bean("alice", null);
        edit.setId(aliceId);
        edit.setRealName("Alice");
        edit.setEmail("alice@localhost");
        users.editUser(edit);
        users.forbidUser(aliceId, false);
        assertFalse(users.getUserByUserId(aliceId).isEnable());

        // Page 1 with one item per page, sorted by user name: the total counts alice and bob only,
        // and alice sorts first.
        Map<String, Object> page = users.getAllUsers("admin", 1, 1, "", "userName", true);
        assertEquals(2L, page.get("total"));
        UserAdditionBean first = (UserAdditionBean) ((List<?>) page.get("items")).get(0);
        assertEquals("Alice", first.getRealName());
        assertEquals("Sales-root", first.getDepPostNames());
        assertEquals("Clerks", first.getRoleNames());
        // The keyword "bo" is expected to match bob alone.
        assertEquals(1L, users.getAllUsers("admin", 1, 10, "bo", "", true).get("total"));

        UserUpdateBean delete = new UserUpdateBean();
        delete.setRemoveUserIds(new String[]{aliceId});
        // The return is the number of users removed, one here, and the name then finds no user.
        assertEquals(1, users.deleteUsers(delete));
        assertEquals(null, users.getUserByUserName("alice"));
    }

    @Test
    public void departmentManagerIsKeptToManagedDepartments() throws Exception {
        String d1 = DepartmentService.getInstance().addDepartment(admin, "decision-dep-root", "D1").getId();
        String d2 = DepartmentService.getInstance().addDepartment(admin, "decision-dep-root", "D2").getId();
        users.addUser(inDepartment(bean("u1", "pw"), d1));
        users.addUser(inDepartment(bean("u2", "pw"), d2));
        users.addUser(bean("manager", "pw"));
        String manager = users.getCurrentUserId("manager");
        // Giving the manager ACCEPT on D1's department role makes D1 the only department it
        // manages.
        String depRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(d1, "").getId();
        AuthorityContext.getInstance().getGradeAuthorityController()
                .setUserAuthorityValue(manager, AuthorityValue.ACCEPT, depRole, AuthorizeAuthorityType.TYPE, false);

        // The manager's listing is expected to hold D1's user and leave out D2's.
        String listed = names(users.getAllUsers("manager", 1, 10, "", "", true));
        assertTrue(listed.contains("u1"));
        assertFalse(listed.contains("u2"));
        assertTrue(users.checkManagerUser(users.getCurrentUserId("u1"), manager));
        assertFalse(users.checkManagerUser(users.getCurrentUserId("u2"), manager));
        // Adding under the managed department passes; the same call under D2 must throw.
        DepartmentService.getInstance().addDepartment(manager, d1, "Sub");
        try {
            DepartmentService.getInstance().addDepartment(manager, d2, "Sub");
            fail();
        } catch (NoPrivilegeException expected) {
        }
    }

    @Test
    public void departmentsAndPostsAreAddedRenamedMovedLinkedAndDeleted() throws Exception {
        DepartmentService departments = DepartmentService.getInstance();
        PositionService positions = PositionService.getInstance();
        String a = departments.addDepartment(admin, null, "A").getId();
        String b = departments.addDepartment(admin, null, "B").getId();
        // Renaming B to B2 and moving it under A gives the comma-joined path "A,B2".
        departments.renameDepartment(admin, b, "B2");
        departments.moveDepartment(admin, b, a);
        assertEquals("A,B2", departments.getDepartmentFullPath(b));
        try {
            // A sibling with an existing name under the same parent is refused.
            departments.addDepartment(admin, a, "B2");
            fail();
        } catch (DuplicatedNameException expected) {
        }
        String post = positions.addPosition("Clerk", "");
        positions.updatePosition(post, "Officer");
        DepPostUpdateBean link = new DepPostUpdateBean();
        link.setAddPostIds(new String[]{post});
        // Linking one post to B returns a count of one.
        assertEquals(1, positions.updateDepPositions(b, link));
        List<DepartmentPostBean> underB = positions.getDepPositionsUnderParentDepartment(admin, b, false);
        assertEquals("Officer", underB.get(0).getText());
        // A post under a department is listed with a combined id built from the department and
        // post ids, the same id used to place carol.
        assertEquals(WebServiceUtils.createUniquePostId(b, post), underB.get(0).getId());

        users.addUser(inDepartment(bean("carol", "pw"), WebServiceUtils.createUniquePostId(b, post)));
        assertEquals(1L, users.getDepartmentPostUsers("admin", b, post, new UserSearchBean()).get("total"));
        try {
            // The duplicate check is made against the renamed post, so "Officer" is now taken.
            positions.addPosition("Officer", "");
            fail();
        } catch (DuplicatedNameException expected) {
        }
        positions.deletePosition(post);
        // Deleting A removes B2 with it, so no department is left at the top level.
        departments.deleteDepartment(admin, a);
        assertEquals(0, departments.getDepartmentsUnderParentDepartment(admin, null).size());
    }

    @Test
    public void customRolesAndTheirUsers() throws Exception {
        String role = CustomRoleService.getInstance().addCustomRole(admin, "Auditors", "");
        users.addUser(bean("dave", "pw"));
        users.addUser(bean("erin", "pw"));
        UserUpdateBean add = new UserUpdateBean();
        add.setAddUserIds(new String[]{users.getCurrentUserId("dave")});
        // Adding dave returns one, and the role then has one user.
        assertEquals(1, users.updateRoleUsers(role, add));
        assertEquals(1L, users.getRoleUsers("admin", role, new UserSearchBean()).get("total"));
        // Select-all with an empty bean adds one more user and returns that count, raising the
        // total to two.
        assertEquals(1, users.selectAllRoleUsers("admin", role, new UserClearSelectAllBean()));
        assertEquals(2L, users.getRoleUsers("admin", role, new UserSearchBean()).get("total"));
        try {
            CustomRoleService.getInstance().addCustomRole(admin, "Auditors", "");
            fail();
        } catch (DuplicatedNameException expected) {
        }
        CustomRoleService.getInstance().deleteCustomRole(admin, role);
        assertEquals(0L, CustomRoleService.getInstance().getCustomRoles(admin, 1, 10, "").get("total"));
    }

    @Test
    public void passwordIsChangedUnderTheStrategy() throws Exception {
        users.addUser(bean("frank", "old"));
        try {
            users.changePasswordByOldPwd(change("frank", "wrong", "new1"));
            fail();
        } catch (OldPwdErrorException expected) {
        }
        // Turns on strength and length checks, with a minimum of 8 and numbers required; "short1"
        // has 6 characters and is refused.
        PasswordStrategyConfig.getInstance().setPasswordStrengthLimit(true);
        PasswordStrategyConfig.getInstance().setPasswordLengthLimit(true);
        PasswordStrategyConfig.getInstance().setPasswordLength(8);
        PasswordStrategyConfig.getInstance().setIncludeNumbers(true);
        try {
            users.changePasswordByOldPwd(change("frank", "old", "short1"));
            fail();
        } catch (UserPasswordStrengthLimitException expected) {
        }
        // "longer123" has 9 characters and a digit, so the change passes. The test expects the
        // returned token to check as expired.
        assertTrue(JwtUtils.checkJWTExpired(users.changePasswordByOldPwd(change("frank", "old", "longer123"))));

        PasswordStrategyConfig.getInstance().setPasswordUpdateRegularly(true);
        PasswordStrategyConfig.getInstance().setUpdateCycle(30);
        User frank = users.getUserByUserName("frank");
        // 31L keeps the product in long: 31*24*3600*1000 is 2,678,400,000 ms, which would overflow
        // int. 31 days exceed the 30-day cycle.
        frank.setPasswordChangeTime(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        try {
            PasswordStrategyService.getInstance().checkPasswordNeedUpdate(frank, "t");
            fail();
        } catch (UserPasswordNeedUpdateException expected) {
            // The token passed to the check is carried on the exception.
            assertEquals("t", expected.getToken());
        }
    }

    @Test
    public void strengthChecksFollowTheConfig() {
        PasswordStrategyConfig config = PasswordStrategyConfig.getInstance();
        // With every flag off from setUp, a single letter passes.
        assertTrue(PasswordStrengthLimitBox.checkPasswordStrength("a"));
        config.setIncludeCapitalLetters(true);
        config.setIncludeSymbol(true);
        // Capitals and symbols are now required, numbers still are not: "abc1" lacks both, while
        // "Abc1!" has a capital and a symbol.
        assertFalse(PasswordStrengthLimitBox.checkPasswordStrength("abc1"));
        assertTrue(PasswordStrengthLimitBox.checkPasswordStrength("Abc1!"));
    }

    @Test
    public void quotaIsRefusedWithoutLicence() throws Exception {
        users.addUser(bean("gina", "pw"));
        // The test expects this environment to allow no platform users, so select-all adds none.
        assertEquals(0, UserProductType.PLATFORM.allowMax());
        assertEquals(0, UserProductType.PLATFORM.leftRegisterTotal());
        assertEquals(0, users.selectAllEachPlatformUsers("admin", UserProductType.PLATFORM, new UserClearSelectAllBean()));
    }

    @Test
    public void reminderMailsReachTheServer() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port, which is read and released for the mail server to
        // bind.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            EmailServerConfig.getInstance().setSmtpServer("127.0.0.1");
            EmailServerConfig.getInstance().setPort(port);
            EmailServerConfig.getInstance().setFromEmail("platform@localhost");
            UserRemindConfig.getInstance().setEmailRemindAfterAddUser(true);
            UserRemindConfig.getInstance().setEmailRemindAfterResetPassword(true);
            MockHttpServletRequest req = new MockHttpServletRequest();
            // Both reminders read the admin from the bearer token on this request.
            req.addHeader("Authorization", "Bearer " + JwtUtils.createDefaultJWT("admin"));
            UserBean henry = bean("henry", "pw");
            henry.setEmail("henry@localhost");
            new EmailRemindAfterAddUser().remind(req, henry, "http://localhost:8075/webroot/decision");
            henry.setResetPassword(true);
            new EmailRemindAfterUserResetPassword().remind(req, henry, "http://localhost:8075/webroot/decision");
            // Waits up to 10000 ms for both mails, one for the new user and one for the password
            // reset.
            assertTrue(mail.waitForIncomingEmail(10000, 2));
            assertEquals("henry@localhost", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            // The bodies are joined so the text check passes whichever mail holds it; the joined
            // text is also the failure message.
            String bodies = mail.getReceivedMessages()[0].getContent() + "|" + mail.getReceivedMessages()[1].getContent();
            assertTrue(bodies, bodies.contains("User name: henry, password: pw"));
        } finally {
            mail.stop();
            // Clearing the SMTP host keeps later tests from sending mail to a server that is gone.
            EmailServerConfig.getInstance().setSmtpServer("");
        }
    }

    @Test
    public void emailChangeTakesTheCaptchaSentToTheNewAddress() throws Exception {
        // The port is picked when the server starts and read back below, so no port is reserved up
        // front.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        try {
            EmailServerConfig.getInstance().setSmtpServer("127.0.0.1");
            EmailServerConfig.getInstance().setPort(mail.getSmtp().getPort());
            EmailServerConfig.getInstance().setFromEmail("platform@localhost");
            users.addUser(bean("ivan", "pw"));
            String token = users.sendCaptcha("ivan", CaptchaSender.EMAIL, "ivan@localhost").get("captchaSendToken");
            // The captcha is read from the captcha state store under the send token, as a user
            // would read it from the mail.
            String captcha = StateHubManager.applyForService("captcha").get(token);
            try {
                // The code was sent to ivan@localhost, so using it to set a different address is
                // refused.
                users.editEmail("ivan", emailChange("other@localhost", captcha, token));
                fail();
            } catch (CaptchaErrorException expected) {
            }
            users.editEmail("ivan", emailChange("ivan@localhost", captcha, token));
            assertEquals("ivan@localhost", users.getUserByUserName("ivan").getEmail());
        } finally {
            mail.stop();
            EmailServerConfig.getInstance().setSmtpServer("");
        }
    }

    @Test
    public void searchFiltersHoldForExactMatchesAndAvailability() throws Exception {
        String dep = DepartmentService.getInstance().addDepartment(admin, "decision-dep-root", "D").getId();
        users.addUser(inDepartment(bean("kim", "pw"), dep));
        UserBean kimber = inDepartment(bean("kimber", "pw"), dep);
        kimber.setEmail("kimber@localhost");
        users.addUser(kimber);
        users.addUser(bean("manager", "pw"));
        String depRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(dep, "").getId();
        AuthorityContext.getInstance().getGradeAuthorityController().setUserAuthorityValue(users.getCurrentUserId("manager"),
                AuthorityValue.ACCEPT, depRole, AuthorizeAuthorityType.TYPE, false);
        UserSearchBean search = new UserSearchBean();
        search.setPage(1);
        search.setCount(10);
        search.setKeyword("kim");
        // The keyword "kim" is expected to list kimber alone, for the admin and for the department
        // manager.
        assertEquals("kimber,", names(users.getAllUsers("admin", search, true)));
        assertEquals("kimber,", names(users.getAllUsers("manager", search, true)));
        search.setKeyword("");
        // With an empty keyword and the enabled filter, kimber is expected to be the only user
        // listed.
        search.setUserAvailableFilter(UserAvailableFilter.ENABLE);
        assertEquals("kimber,", names(users.getAllUsers("admin", search, true)));
    }

    /**
     * Builds a user whose name fills two constructor fields; the password is Base64-encoded, so
     * "pw" becomes "cHc=", and a null password stays null.
     */
    private static UserBean bean(String name, String password) {
        UserBean bean = new UserBean(null, true, null, name, name, null);
        bean.setPassword(password == null ? null : encode(password));
        return bean;
    }

    private static UserBean inDepartment(UserBean bean, String departmentPostId) {
        bean.setDepartmentPostId(departmentPostId);
        return bean;
    }

    /**
     * Both passwords are encoded, the same way as in bean.
     */
    private static PasswordChangeBean change(String name, String oldPassword, String newPassword) {
        PasswordChangeBean bean = new PasswordChangeBean();
        bean.setUsername(name);
        bean.setOldPassword(encode(oldPassword));
        bean.setNewPassword(encode(newPassword));
        return bean;
    }

    private static AccountChangeBean emailChange(String email, String captcha, String token) {
        AccountChangeBean bean = new AccountChangeBean();
        bean.setNewAttribute(email);
        bean.setCaptcha(captcha);
        bean.setCaptchaToken(token);
        return bean;
    }

    /**
     * Base64 of the UTF-8 bytes.
     */
    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Joins each item's user name with a trailing comma, so one user gives "kimber," and an empty
     * page gives "". It needs the page to hold UserBean items under "items".
     */
    private static String names(Map<String, Object> page) {
        StringBuilder names = new StringBuilder();
        for (Object item : (List<?>) page.get("items")) {
            names.append(((UserBean) item).getUsername()).append(',');
        }
        return names.toString();
    }
}
