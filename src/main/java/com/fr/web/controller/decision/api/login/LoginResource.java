/*
 * Maps each request under a version path segment to one call on a singleton service and wraps the
 * result in a Response. Login and logout also manage the token cookie: login sets it from the
 * access token the service returns, and logout overwrites it with an empty, expired cookie so the
 * browser drops it. Refresh reads the token from the request header, not from the cookie. The
 * slider calls form a sequence: ask whether a username needs a slider, fetch a new challenge, then
 * post the client's result for checking.
 */
package com.fr.web.controller.decision.api.login;

import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.bean.authentication.LoginRequestInfoBean;
import com.fr.decision.webservice.bean.authentication.LoginResponseInfoBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.decision.webservice.v10.login.slider.SliderVerificationService;
import com.fr.decision.webservice.v10.user.UserService;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The entry points: first-run admin creation, log in (the token comes back in the body and in
 * the fine_auth_token cookie), log out, refresh the token, and the slider that a login needs
 * after wrong passwords.
 */
@Controller
@RequestMapping("/{version}")
public class LoginResource {

    /**
     * The version path segment is bound on every handler here but never read, so all versions
     * reach the same code.
     */
    @RequestMapping(value = "/init/admin", method = RequestMethod.POST)
    @ResponseBody
    public Response addAdmin(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                             @RequestBody UserBean userBean) throws Exception {
        // Whatever decides whether an admin may still be created lives in UserService; this
        // handler adds no check of its own, and a refusal surfaces as the thrown exception.
        UserService.getInstance().addAdminUser(userBean);
        return Response.success();
    }

    @RequestMapping(value = "/login", method = RequestMethod.POST)
    @ResponseBody
    public Response login(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                          @RequestBody LoginRequestInfoBean loginRequestInfoBean) throws Exception {
        // The service also receives the response, so it may write to it before the cookie below is
        // added.
        LoginResponseInfoBean info = LoginService.getInstance().login(req, res, loginRequestInfoBean);
        Cookie cookie = new Cookie("fine_auth_token", info.getAccessToken());
        // Path "/" sends the cookie with every request to the host, not only those under this
        // controller; HttpOnly keeps page scripts from reading it.
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        res.addCookie(cookie);
        return Response.ok(info);
    }

    @RequestMapping(value = "/logout", method = RequestMethod.POST)
    @ResponseBody
    @LoginStatusChecker
    public Response logout(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        LoginService.getInstance().logout(req, res);
        // A browser deletes a cookie when it gets one with the same name and path and a max age of
        // 0; the path must match the "/" set at login, or the old cookie stays.
        Cookie cookie = new Cookie("fine_auth_token", "");
        cookie.setPath("/");
        cookie.setMaxAge(0);
        res.addCookie(cookie);
        return Response.success();
    }

    @RequestMapping(value = "/login/refresh", method = RequestMethod.POST)
    @ResponseBody
    public Response refreshToken(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        // The token is read from the header, so a client that holds it only in the HttpOnly cookie
        // cannot refresh through this call.
        return LoginService.getInstance().refreshToken(TokenResource.HEADER.getToken(req));
    }

    @RequestMapping(value = "/login/slider/need", method = RequestMethod.GET)
    @ResponseBody
    public Response needSlider(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                               @RequestParam("username") String username) throws Exception {
        // Answers per username, so a client can ask before submitting the login whether it must
        // show the slider.
        return Response.ok(SliderVerificationService.getInstance().needSliderVerification(username));
    }

    @RequestMapping(value = "/login/slider", method = RequestMethod.GET)
    @ResponseBody
    public Response createSlider(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        return Response.ok(SliderVerificationService.getInstance().createVerificationInfo());
    }

    @RequestMapping(value = "/login/slider", method = RequestMethod.POST)
    @ResponseBody
    public Response checkSlider(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version,
                                @RequestBody Map<String, Object> sliderStatus) throws Exception {
        // The posted map is passed on unread; its keys are whatever the slider service expects.
        return Response.ok(SliderVerificationService.getInstance().checkSliderVerification(sliderStatus));
    }
}
