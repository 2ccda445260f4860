/*
 * Logs users in and out through a MockMvc built by Logins.server and the Logins helpers, then
 * tries the guarded release settings URL with the tokens this gives. Most tests first call
 * Logins.adminBearer and add their own users through addUser, which skips names that already
 * exist. The tests drive the failure paths: refused tokens, an ordinary user without the
 * privilege, the slider that wrong passwords bring in, the account lock after
 * LoginLockService.MAX_ERROR_TIME errors, a captcha sent to another account's email, and the
 * licence check of FunctionSupportInterceptor.
 */
package com.fr.web.controller.decision.api.login;

import com.fr.decision.record.ControllerLogMessage;
import com.fr.decision.webservice.annotation.FunctionSupport;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.exception.config.PhoneOrEmailNotExistException;
import com.fr.decision.webservice.exception.general.FunctionNotSupportException;
import com.fr.decision.webservice.impl.captcha.CaptchaSender;
import com.fr.decision.webservice.interceptor.FunctionSupportInterceptor;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.lock.LoginLockService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.intelli.record.MetricRegistry;
import com.fr.license.function.VT4FR;
import com.fr.security.JwtUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.store.StateHubManager;
import com.jayway.jsonpath.JsonPath;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.method.HandlerMethod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Log in, out and refresh over HTTP, the request checks of the annotations, the slider and the
 * login lock.
 */
public class LoginResourceTest {

    private static final String GUARDED = "/v10/config/intelligence/release";

    /**
     * Built once for the class, so users and login state carry over from one test to the next.
     */
    private static MockMvc mvc;

    @BeforeClass
    public static void start() throws Exception {
        if (System.getProperty("decision.home") == null) {
            System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        }
        mvc = Logins.server();
    }

    /**
     * Adds the user only if the name is new. The password is stored Base64-encoded from its UTF-8
     * bytes, so bobpw becomes Ym9icHc=.
     */
    static void addUser(String name, String password) throws Exception {
        if (UserService.getInstance().getUserByUserName(name) == null) {
            UserBean bean = new UserBean(null, true, null, name, name, null);
            bean.setPassword(Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
            UserService.getInstance().addUser(bean);
        }
    }

    /**
     * Marks the request as XMLHttpRequest so that errors come back as JSON for jsonPath. With a
     * null bearer, no Authorization header is sent.
     */
    private static MockHttpServletRequestBuilder ajax(MockHttpServletRequestBuilder request, String bearer) {
        request.header("X-Requested-With", "XMLHttpRequest");
        return bearer == null ? request : request.header("Authorization", bearer);
    }

    @Test
    public void tokenOpensGuardedResourcesUntilLogoutAndRefreshMakesANewOne() throws Exception {
        String admin = Logins.adminBearer(mvc);
        // A wrong password gives a body holding code 21300019, while the request with no token
        // below gets 21300020.
        assertTrue(Logins.login(mvc, "admin", "wrong", null).contains("21300019"));
        mvc.perform(ajax(get(GUARDED), admin)).andExpect(jsonPath("$.data.memoryAlarmOpen").exists());
        mvc.perform(ajax(get(GUARDED), null)).andExpect(jsonPath("$.errorCode").value("21300020"));
        // A token built with -1000L as its last argument is refused with some error code. A token
        // that JwtUtils makes for admin outside a login is refused with 21300020, so a well-formed
        // token alone does not open the page.
        mvc.perform(ajax(get(GUARDED), "Bearer " + JwtUtils.createDefaultJWT("admin", "admin", -1000L)))
                .andExpect(jsonPath("$.errorCode").exists());
        mvc.perform(ajax(get(GUARDED), "Bearer " + JwtUtils.createDefaultJWT("admin")))
                .andExpect(jsonPath("$.errorCode").value("21300020"));

        // The refresh answer holds a new accessToken that must differ from the one sent, and the
        // PUT below is made with this refreshed token.
        String body = mvc.perform(ajax(post("/v10/login/refresh"), admin)).andReturn().getResponse().getContentAsString();
        String refreshed = "Bearer " + JsonPath.<String>read(body, "$.data.accessToken");
        assertNotEquals(admin, refreshed);
        mvc.perform(ajax(put(GUARDED), refreshed).contentType(MediaType.APPLICATION_JSON).content("{\"memoryAlarmOpen\":false}"))
                .andExpect(jsonPath("$.data").value("success"));
        // The PUT must have left at least one controller log record whose item is
        // Dec-Intelligent_Push.
        assertTrue(MetricRegistry.getMetric().findWithMetaData(ControllerLogMessage.class,
                QueryFactory.create().addRestriction(RestrictionFactory.eq("item", "Dec-Intelligent_Push")),
                Collections.singletonList(new DataColumn("username"))).getTotalCount() > 0);

        // After logout, the refreshed token is refused with the same code as a missing one.
        mvc.perform(ajax(post("/v10/logout"), refreshed)).andExpect(jsonPath("$.data").value("success"));
        mvc.perform(ajax(get(GUARDED), refreshed)).andExpect(jsonPath("$.errorCode").value("21300020"));
    }

    @Test
    public void moduleAndConfigChangesAreRefusedToOrdinaryUsers() throws Exception {
        Logins.adminBearer(mvc);
        addUser("bob", "bobpw");
        String bob = "Bearer " + Logins.login(mvc, "bob", "bobpw", null);
        // bob logs in, but gets the no-privilege key both when reading the release settings and on
        // PUT /v10/user/remind.
        mvc.perform(ajax(get(GUARDED), bob)).andExpect(jsonPath("$.errorMsg").value("Fine-Dec_No_Privilege_Access_Page"));
        mvc.perform(ajax(put("/v10/user/remind"), bob).contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.errorMsg").value("Fine-Dec_No_Privilege_Access_Page"));
    }

    @Test
    public void sliderIsNeededAfterTwoErrorsAndAllowsTwoPixels() throws Exception {
        Logins.adminBearer(mvc);
        addUser("dora", "dorapw");
        // Two wrong passwords make the slider needed, and the right password alone is then refused
        // with 21300035.
        Logins.login(mvc, "dora", "x", null);
        Logins.login(mvc, "dora", "x", null);
        mvc.perform(get("/v10/login/slider/need").param("username", "dora")).andExpect(jsonPath("$.data").value(true));
        assertTrue(Logins.login(mvc, "dora", "dorapw", null).contains("21300035"));

        String token = newSlider();
        // The slider service of StateHubManager keeps the true position under the slider token.
        int x = StateHubManager.applyForService("slider").<Integer>get(token);
        // Three pixels off fails and drops the token, so a new slider is fetched. Two pixels off
        // passes, and the correct login then returns a token starting ey, the Base64 form of a
        // JSON object's opening.
        checkSlider(token, x + 3, false);
        assertFalse(StateHubManager.applyForService("slider").contains(token));
        token = newSlider();
        x = StateHubManager.applyForService("slider").<Integer>get(token);
        checkSlider(token, x - 2, true);
        assertTrue(Logins.login(mvc, "dora", "dorapw", token).startsWith("ey"));
        // A successful login clears the need for the slider.
        mvc.perform(get("/v10/login/slider/need").param("username", "dora")).andExpect(jsonPath("$.data").value(false));
    }

    private static String newSlider() throws Exception {
        String body = mvc.perform(get("/v10/login/slider")).andReturn().getResponse().getContentAsString();
        // modelX in the answer must be 0, so callers read the true position from StateHubManager
        // instead.
        assertEquals(0, (int) JsonPath.<Integer>read(body, "$.data.modelX"));
        return JsonPath.read(body, "$.data.sliderToken");
    }

    private static void checkSlider(String token, int length, boolean passes) throws Exception {
        mvc.perform(post("/v10/login/slider").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"sliderToken\":\"" + token + "\",\"sliderLength\":" + length + "}"))
                .andExpect(jsonPath("$.data").value(passes));
    }

    @Test
    public void fiveErrorsLockTheAccountUntilUnlocked() throws Exception {
        Logins.adminBearer(mvc);
        addUser("carl", "carlpw");
        // From the third try on the slider is needed, so each of those tries first passes a slider
        // at the exact stored position. Every try is a wrong password answered with 21300019.
        for (int i = 0; i < LoginLockService.MAX_ERROR_TIME; i++) {
            String slider = null;
            if (i >= 2) {
                slider = newSlider();
                checkSlider(slider, StateHubManager.applyForService("slider").<Integer>get(slider), true);
            }
            assertTrue(Logins.login(mvc, "carl", "wrong", slider).contains("21300019"));
        }
        // Once MAX_ERROR_TIME errors are reached, even the right password is refused with the same
        // code until unlockByUserId clears the lock.
        assertTrue(Logins.login(mvc, "carl", "carlpw", null).contains("21300019"));
        LoginLockService.getInstance().unlockByUserId(UserService.getInstance().getUserByUserName("carl").getId());
        assertTrue(Logins.login(mvc, "carl", "carlpw", null).startsWith("ey"));
    }

    @Test
    public void loginCaptchaIsRefusedForAReceiverOfAnotherAccount() throws Exception {
        Logins.adminBearer(mvc);
        // The erin account is given erin@localhost. Asking for a login captcha for fred sent to
        // that address must throw PhoneOrEmailNotExistException.
        UserBean erin = new UserBean("erin@localhost", true, null, "erin", "erin", null);
        erin.setPassword(Base64.getEncoder().encodeToString("erinpw".getBytes(StandardCharsets.UTF_8)));
        UserService.getInstance().addUser(erin);
        addUser("fred", "fredpw");
        try {
            LoginService.getInstance().sendLoginCaptcha("fred", CaptchaSender.EMAIL, "erin@localhost", null);
            fail();
        } catch (PhoneOrEmailNotExistException expected) {
        }
    }

    @Test
    public void functionOutsideTheLicenceIsRefused() throws Exception {
        try {
            // preHandle is called directly with a handler for Licensed.call, so the interceptor
            // sees that method's annotation. It must throw with the AIOperation function key.
            new FunctionSupportInterceptor().preHandle(new MockHttpServletRequest(), null,
                    new HandlerMethod(new Licensed(), Licensed.class.getMethod("call")));
            fail();
        } catch (FunctionNotSupportException expected) {
            assertEquals("Dec-Function_AIOperation", expected.getLocaleKey());
        }
    }

    /**
     * A call that needs a licensed function.
     */
    public static class Licensed {
        /**
         * Marks call as needing VT4FR.AIOperation, which the test expects the interceptor to
         * refuse.
         */
        @FunctionSupport(function = VT4FR.AIOperation)
        public void call() {
        }
    }
}
