/*
 * Handles sign-in, sign-out, session checks, token refresh and login captchas for the decision
 * platform. Each login path authenticates a user, issues a JWT, and records the client under that
 * token in DecisionStatusService.loginStatusService() through addLoginStatus. Later checks such as
 * loginStatusValid, getLoginClientInfo, refreshToken and logoutUser look the session up again by
 * token. The captcha flow runs in order: sendLoginCaptcha stores a code under a token,
 * checkLoginCaptcha verifies it, and then either the captcha login overload or
 * resetPasswordByCaptchaToken uses that same token. Login and logout events are recorded through
 * the tracked createLoginMessage and createLogoutMessage builders.
 */
package com.fr.decision.webservice.v10.login;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.config.Configuration;
import com.fr.config.EmailServerConfig;
import com.fr.data.NetworkHelper;
import com.fr.decision.ExtraDecisionClassManager;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.config.APILimitConfig;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.LoginLockConfig;
import com.fr.decision.config.LoginVerificationConfig;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.copyright.CopyrightFactory;
import com.fr.decision.fun.AccessProvider;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.record.LoginMessage;
import com.fr.decision.record.LogoutMessage;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.LoginDetailInfo;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.webservice.CrossDomainResponse;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.bean.authentication.LoginCaptchaBean;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.bean.authentication.LoginDetailInfoBean;
import com.fr.decision.webservice.bean.authentication.LoginRequestInfoBean;
import com.fr.decision.webservice.bean.authentication.LoginResponseInfoBean;
import com.fr.decision.webservice.bean.authentication.OriginUrlResponseBean;
import com.fr.decision.webservice.bean.user.PasswordChangeBean;
import com.fr.decision.webservice.exception.captcha.CaptchaCheckLimitException;
import com.fr.decision.webservice.exception.captcha.CaptchaErrorException;
import com.fr.decision.webservice.exception.captcha.CaptchaTimeoutException;
import com.fr.decision.webservice.exception.captcha.UnverifiedCaptchaException;
import com.fr.decision.webservice.exception.config.PhoneOrEmailNotExistException;
import com.fr.decision.webservice.exception.general.ServerTimeoutException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.login.LoginInfoNotAvailableException;
import com.fr.decision.webservice.exception.login.LoginRecordNotExistException;
import com.fr.decision.webservice.exception.login.LoginValidateStrictException;
import com.fr.decision.webservice.exception.login.PasswordSameException;
import com.fr.decision.webservice.exception.login.UserLoginException;
import com.fr.decision.webservice.exception.login.UserPwdErrorException;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.impl.captcha.CaptchaSender;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.DecisionAPICallLimiterUtils;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.utils.NextDayTicketIssuer;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.utils.controller.AuthenticController;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.decision.webservice.v10.login.lock.LoginLockService;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.decision.webservice.v10.password.strategy.PasswordStrategyService;
import com.fr.decision.webservice.v10.register.RegisterService;
import com.fr.decision.webservice.v10.sms.SMSService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.event.EventDispatcher;
import com.fr.general.ComparatorUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.record.analyzer.Metrics;
import com.fr.record.analyzer.Track;
import com.fr.security.JwtUtils;
import com.fr.security.WebSecurityConfig;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.web.Device;
import com.fr.store.Converter;
import com.corundumstudio.socketio.SocketIOClient;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录相关服务类
 */
@EnableMetrics
public class LoginService {

    /**
     * Validity sentinel for a login without "remember password"; when passed to writeToken2Cookie
     * it becomes the cookie max age, and -1 tells the servlet container to keep the cookie only
     * for the browser session.
     */
    private static final int UNREMEMBERED_PASSWORD = -1;  // 登录时不记住密码
    /**
     * Validity sentinel for "remember password"; getTokenTimeOutByValidity, refreshToken and
     * writeToken2Cookie each map it to two weeks instead of the configured login timeout.
     */
    private static final int REMEMBER_PASSWORD = -2;      // 登录时记住密码
    /**
     * Number of wrong captcha entries allowed per captcha token before checkLoginCaptcha discards
     * the code; sendLoginCaptcha seeds this value and checkLoginCaptcha counts it down.
     */
    private static final int CAPTCHA_CHECK_LIMIT = 3;     // 验证码可校验次数
    /**
     * Volatile so that a thread reading a non-null reference in getInstance without taking the
     * lock sees a fully constructed object.
     */
    private static volatile LoginService instance;

    /**
     * Lazily creates the single shared instance with double-checked locking, so only the first
     * callers ever synchronize. checkServerInitStatus synchronizes on this instance, so that lock
     * is global as well.
     */
    public static LoginService getInstance() {
        if (instance == null) {
            synchronized (LoginService.class) {
                if (instance == null) {
                    instance = new LoginService();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否已经登录成功
     */
    public boolean isLogged(HttpServletRequest req) {
        // Starts as true and is cleared by any exception from the validation below, so every
        // failure reason reads the same to the caller.
        boolean logged = true;
        try {
            String token = TokenResource.COOKIE.getToken(req);
            // Only the cookie token is checked here, and loginStatusValid signals failure by
            // throwing rather than returning a flag.
            loginStatusValid(token, TerminalHandler.getTerminal(req, NetworkHelper.getDevice(req)));
        } catch (Exception e) {
            logged = false;
        }

        return logged;
    }

    /**
     * 登录接口
     */
    @Metrics
    public LoginResponseInfoBean login(HttpServletRequest req, HttpServletResponse res, LoginRequestInfoBean loginReqInfo) throws Exception {
        // The front end may send the password encrypted with its seed; decrypting first means the
        // authentication and the strength check below both see the plain password.
        String password = loginReqInfo.isEncrypted() ? WebServiceUtils.decryptWithFrontSeed(loginReqInfo.getPassword()) : loginReqInfo.getPassword();
        // Usernames containing SQL characters are rejected before any user lookup.
        if (WebServiceUtils.containSQLChars(loginReqInfo.getUsername())) {
            throw new SpecialCharProhibitException();
        }
        User user = UserService.getInstance().getUserByUserName(loginReqInfo.getUsername());
        if (user == null) {
            throw new UserLoginException();
        }

        Device device = NetworkHelper.getDevice(req);
        TerminalHandler terminal = TerminalHandler.getTerminal(req, device);
        String ip = WebServiceUtils.getIpInfoFromRequest(req);
        AuthenticController authenticController = ControllerFactory.getInstance().getAuthenticController(user.getId());
        // Runs the lock check, slider check and password check in that order, and clears the lock
        // counter on success; see the private overload below.
        doUserAuthentication(authenticController, user, password, device, ip, loginReqInfo.getSliderToken());

        // With validity REMEMBER_PASSWORD (-2) this is 1,209,600,000 ms (14 days); any other value
        // uses the configured login timeout.
        long tokenTimeout = getTokenTimeOutByValidity(loginReqInfo.getValidity());
        String token = JwtUtils.createDefaultJWT(user.getUserName(), user.getDisplayName(), tokenTimeout);
        // Runs before the session is stored, so the single-login rule can reject this login while
        // no login status for the new token exists yet.
        authenticController.verifySingleLoginStatus(user.getUserName(), terminal, token);

        // Both password-strategy checks receive the new token, so an exception they raise can
        // carry it for a follow-up password change.
        PasswordStrategyService.getInstance().checkPasswordNeedUpdate(user, token);
        PasswordStrategyService.getInstance().checkPasswordStrength(password, token);

        // When SMS or email verification is required, the token goes back inside
        // UnverifiedCaptchaException and is never passed to addLoginStatus, so loginStatusValid
        // rejects it; the client must finish the captcha login overload, which issues a fresh
        // token.
        if (needLoginVerification(device)) {
            throw new UnverifiedCaptchaException(token);
        }

        RegisterService.getInstance().checkLicExpireSoon(user);

        // The origin key is consumed once: getOriginUrlResponse deletes it from the status store
        // whether or not a URL was found.
        OriginUrlResponseBean url = getOriginUrlResponse(loginReqInfo.getOrigin());

        LoginClientBean clientBean = new LoginClientBean(req, device, terminal);
        clientBean.setUsername(user.getUserName());
        clientBean.setToken(token);
        clientBean.setValidity(loginReqInfo.getValidity());
        clientBean.setUserId(user.getId());
        // Sessions that the single-login rule invalidates are logged out before the new session is
        // stored, so the new token's entry is not caught by that cleanup.
        authenticController.logoutSingleLoginInvalidUser(user.getUserName(), terminal);
        addLoginStatus(token, clientBean, tokenTimeout);
        //创建服务端初始化状态。
        checkServerInitStatus();
        // Built last so that a login that fails any earlier step leaves no login record.
        createLoginMessage(ip, user.getUserName(), user.getId());
        return new LoginResponseInfoBean(token, url, user.getUserName(), loginReqInfo.getValidity());
    }

    /**
     * 检验验证码登录接口
     */
    public LoginResponseInfoBean login(HttpServletRequest req, HttpServletResponse res, LoginCaptchaBean captchaTokenBean) throws Exception {
        Device device = NetworkHelper.getDevice(req);
        // The token is the one from sendLoginCaptcha, already confirmed by checkLoginCaptcha; it
        // is deleted right after the check so the same captcha cannot sign in twice.
        if (!WebServiceUtils.captchaCheck(DecisionStatusService.captchaStatusService(), captchaTokenBean.getToken())) {
            throw new CaptchaErrorException();
        }
        DecisionStatusService.captchaStatusService().delete(captchaTokenBean.getToken());
        // The user is taken from the captcha token's JWT subject, which sendLoginCaptcha set to
        // the username or took from the password token.
        String username = JwtUtils.parseJWT(captchaTokenBean.getToken()).getSubject();

        User user = UserService.getInstance().getUserByUserName(username);
        if (user == null) {
            throw new UserLoginException();
        }
        String userId = user.getId();
        AuthenticController authenticController = ControllerFactory.getInstance().getAuthenticController(userId);
        // No password check happens on this path; the user-type check for the device is the only
        // gate after the captcha.
        authenticController.checkUserTypeAvailable(user, device);

        TerminalHandler terminal = TerminalHandler.getTerminal(req, device);
        authenticController.logoutSingleLoginInvalidUser(username, terminal);

        long tokenTimeout = getTokenTimeOutByValidity(captchaTokenBean.getValidity());

        String token = JwtUtils.createDefaultJWT(username, user.getDisplayName(), tokenTimeout);

        OriginUrlResponseBean url = getOriginUrlResponse(captchaTokenBean.getOrigin());

        // Unlike the password login, the client bean is built without the terminal.
        LoginClientBean clientBean = new LoginClientBean(req, device);
        clientBean.setUsername(username);
        clientBean.setToken(token);
        clientBean.setValidity(captchaTokenBean.getValidity());
        clientBean.setUserId(userId);
        addLoginStatus(token, clientBean, tokenTimeout);

        RegisterService.getInstance().checkLicExpireSoon(user);

        createLoginMessage(WebServiceUtils.getIpInfoFromRequest(req), username, userId);

        return new LoginResponseInfoBean(token, url, username, captchaTokenBean.getValidity());
    }

    /**
     * 登出接口
     */
    public void logout(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A normal logout reads the token from the request header; crossDomainLogout uses the
        // cookie instead.
        logoutUser(req, TokenResource.HEADER);
    }

    /**
     * 跨域登录接口
     */
    public CrossDomainResponse crossDomainLogin(HttpServletRequest req, HttpServletResponse res, String username, String password, int validity, String callback) {
        // Errors on this path are never thrown; the catch turns them into a JSONP-style error
        // response named by the callback.
        try {
            // Strict login validation turns off this username and password entry point entirely.
            if (WebSecurityConfig.getInstance().isLoginValidateStrict()) {
                throw new LoginValidateStrictException();
            }

            Device device = NetworkHelper.getDevice(req);
            TerminalHandler terminal = TerminalHandler.getTerminal(req, device);
            // Uses the simpler authentication overload: no login lock, slider check, single-login
            // check or password strategy applies here.
            User user = doUserAuthentication(username, password, device);

            long tokenTimeout = getTokenTimeOutByValidity(validity);

            String token = JwtUtils.createDefaultJWT(username, user.getDisplayName(), tokenTimeout);
            String userId = user.getId();
            // Built from the request URL, so the client is sent to the servlet root of the host it
            // called.
            String url = generateDefaultHomePageUrl(req);


            LoginClientBean clientBean = new LoginClientBean(req, device, terminal);
            clientBean.setUsername(username);
            clientBean.setToken(token);
            clientBean.setValidity(validity);
            clientBean.setUserId(userId);
            addLoginStatus(token, clientBean, tokenTimeout);
            // Cross-domain clients get the token as a cookie as well; for a validity other than -2
            // the number is used directly as the cookie max age in seconds.
            writeToken2Cookie(res, token, validity);
            //创建服务端初始化状态。
            checkServerInitStatus();

            RegisterService.getInstance().checkLicExpireSoon(user);

            createLoginMessage(WebServiceUtils.getIpInfoFromRequest(req), username, userId);
            // The callback receives accessToken, url and status "success" as named parameters.
            return CrossDomainResponse.create().callbackFuncName(callback).
                    parameter("accessToken", token).
                    parameter("url", url).
                    parameter("status", "success");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return CrossDomainResponse.error(e, callback);
        }
    }

    /**
     * 登录接口，第三方调用。通过插件接口来校验用户是否可以免登录
     */
    public String login(HttpServletRequest req, HttpServletResponse res, String username, String password, String thirdToken) throws Exception {

        User user = UserService.getInstance().getUserByUserName(username);
        if (user == null) {
            throw new UserLoginException();
        }

        // Each registered AccessProvider plugin may vouch for the user; the first one returning
        // true ends the loop and issues a token.
        Set<AccessProvider> providers = ExtraDecisionClassManager.getInstance().getArray("AccessProvider");
        if (!providers.isEmpty()) {
            for (AccessProvider loginProvider : providers) {
                if (loginProvider.access(username, password, thirdToken)) {

                    RegisterService.getInstance().checkLicExpireSoon(user);

                    createLoginMessage(WebServiceUtils.getIpInfoFromRequest(req), username, user.getId());
                    return generateEffectiveToken(req, res, user);
                }
            }
        }

        // Reached when no provider is registered or none accepts the credentials.
        throw new UserLoginException();
    }

    /**
     * 登录接口，第三方调用
     */
    public String login(HttpServletRequest req, HttpServletResponse res, String username) throws Exception {
        // This overload trusts the caller completely: it issues a session for any enabled user
        // from the name alone, so strict login validation disables it.
        if (WebSecurityConfig.getInstance().isLoginValidateStrict()) {
            throw new LoginValidateStrictException();
        }

        User user = UserService.getInstance().getUserByUserName(username);
        if (user == null) {
            throw new UserLoginException();
        }
        if (!user.isEnable()) {
            throw new UserNotAvailableException();
        }

        createLoginMessage(WebServiceUtils.getIpInfoFromRequest(req), username, user.getId());

        // Writes the cookie and stores a session that is not remembered, using the configured
        // timeout.
        return generateEffectiveToken(req, res, user);
    }

    /**
     * 跨域登出接口
     */
    public CrossDomainResponse crossDomainLogout(HttpServletRequest req, HttpServletResponse res, String callback) {
        CrossDomainResponse crossDomainResponse = CrossDomainResponse.create();
        try {
            // Logs out by the cookie token, then expires both cookies so the browser drops them.
            logoutUser(req, TokenResource.COOKIE);
            removeTokenFromCookie(res);
            return crossDomainResponse.callbackFuncName(callback).parameter("status", "success");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return CrossDomainResponse.error(e, callback);
        }
    }

    /**
     * 获取登录信息
     */
    public LoginClientBean getLoginClientInfo(HttpServletRequest request) throws Exception {
        String token = TokenResource.HEADER.getToken(request);

        // Only a session stored by one of the login paths or by refreshToken is found here; a
        // token whose entry timed out or was deleted raises LoginInfoNotAvailableException.
        LoginClientBean clientBean = DecisionStatusService.loginStatusService().get(token);
        if (clientBean == null) {
            throw new LoginInfoNotAvailableException();
        }

        return clientBean;
    }

    /**
     * 根据用户名获取上次登录信息详细信息
     */
    public LoginDetailInfoBean getLastLoginDetailInfo(String username) throws Exception {
        // Resolves the user id from the username, then takes the newest stored login detail record
        // for it.
        String currentUserId = UserService.getInstance().getCurrentUserId(username);
        LoginDetailInfo loginDetailInfo = SystemContext.getInstance().getLoginDetailInfoController().findLatestByUserId(currentUserId);
        if (loginDetailInfo == null) {
            throw new LoginRecordNotExistException();
        }

        LoginDetailInfoBean loginDetailInfoBean = new LoginDetailInfoBean();
        loginDetailInfoBean.setIp(loginDetailInfo.getIp());
        loginDetailInfoBean.setCity(loginDetailInfo.getCity());
        loginDetailInfoBean.setTime(loginDetailInfo.getTime());

        return loginDetailInfoBean;
    }

    /**
     * 保存登录信息
     */
    public void saveLoginDetailInfo(HttpServletRequest req, LoginDetailInfoBean detailInfoBean) throws Exception {
        String currentUserId = UserService.getInstance().getCurrentUserId(req);
        LoginDetailInfo loginDetailInfo = new LoginDetailInfo();
        loginDetailInfo.setUserId(currentUserId);
        loginDetailInfo.setId(UUIDUtil.generate());
        String ip = detailInfoBean.getIp();
        // An empty IP from the client falls back to the address taken from the request.
        if (StringUtils.isEmpty(ip)) {
            ip = WebServiceUtils.getIpInfoFromRequest(req);
        }
        loginDetailInfo.setIp(ip);
        loginDetailInfo.setCity(detailInfoBean.getCity());
        // The time is always the server's current time; any time in the bean is ignored.
        loginDetailInfo.setTime(new Date());
        SystemContext.getInstance().getLoginDetailInfoController().add(loginDetailInfo);
    }

    /**
     * 发送登录验证码
     */
    public String sendLoginCaptcha(String username, String type, String receiver, String passwordToken) throws Exception {
        // Two limits are keyed per receiver: a minimum interval in seconds between sends, and a
        // maximum count per day whose window NextDayTicketIssuer governs.
        DecisionAPICallLimiterUtils.callFreqCheck(receiver + "#" + "CaptchaSendFreq", TimeUnit.SECONDS, APILimitConfig.getInstance().getCallInterval());
        DecisionAPICallLimiterUtils.callMaxCheck(receiver + "#" + "CaptchaSendMax", APILimitConfig.getInstance().getMaxCallCount(), TimeUnit.DAYS, 1L,
                new NextDayTicketIssuer());

        CaptchaSender captchaSender = CaptchaSender.createCaptchaSender(type);
        List<String> usernameList = captchaSender.getReceiveUserNames(receiver);

        // With a password token the token's subject must own the receiver; otherwise the given
        // username must. For example, an email shared by two accounts passes for either account
        // name, while a name not bound to it throws.
        if (!usernameList.contains(StringUtils.isNotEmpty(passwordToken) ? JwtUtils.parseJWT(passwordToken).getSubject() : username)) {
            throw new PhoneOrEmailNotExistException();
        }

        // A six-character code is created and sent before anything is stored, so a send that fails
        // leaves no pending captcha.
        String captcha = WebServiceUtils.generateCaptcha(6);
        captchaSender.sendCaptcha(receiver, captcha);

        // Reusing the password token keeps the password-reset flow on one token; otherwise a new
        // JWT with the username as subject is issued.
        String captchaSendToken = StringUtils.isNotEmpty(passwordToken) ? passwordToken : JwtUtils.createDefaultJWT(username);
        // The code is kept for 600,000 ms (10 minutes) under the token, with the code itself as
        // alias.
        DecisionStatusService.captchaStatusService().put(captchaSendToken, captcha, new Converter<String>() {
            @Override
            public String[] createAlias(String storedCaptcha) {
                return new String[]{storedCaptcha};
            }
        }, 10 * 60 * 1000L);
        // The attempt budget of 3 is kept for only 60,000 ms; checkLoginCaptcha restores it when
        // it has timed out while the code is still stored.
        DecisionStatusService.captchaCheckLimitService().put(captchaSendToken, CAPTCHA_CHECK_LIMIT, 60 * 1000);

        return captchaSendToken;
    }

    /**
     * 检验验证码是否可用
     */
    public void checkLoginCaptcha(LoginCaptchaBean loginCaptchaBean) throws Exception {
        String captcha = loginCaptchaBean.getCaptcha();
        String token = loginCaptchaBean.getToken();

        // A missing or empty entry means the 10-minute code expired or was already deleted.
        String rightCaptcha = DecisionStatusService.captchaStatusService().get(token);
        if (StringUtils.isEmpty(rightCaptcha)) {
            throw new CaptchaTimeoutException();
        }

        Integer checkLimit = DecisionStatusService.captchaCheckLimitService().get(token);
        // The attempt counter can time out before the code does; it is then reset to the full
        // limit.
        if (checkLimit == null) {
            checkLimit = CAPTCHA_CHECK_LIMIT;
            DecisionStatusService.captchaCheckLimitService().put(token, checkLimit, 60 * 1000);
        } else if (checkLimit <= 0) {
            DecisionStatusService.captchaStatusService().delete(token);
            DecisionStatusService.captchaCheckLimitService().delete(token);
            throw new CaptchaCheckLimitException();
        }

        if (!ComparatorUtils.equals(rightCaptcha, captcha)) {
            // Each miss stores the counter minus one, renewing its 60-second life. Trace: 3 → 2 →
            // 1 → 0 after three wrong codes, and the fourth call hits the branch above.
            DecisionStatusService.captchaCheckLimitService().put(token, --checkLimit, 60 * 1000);
            throw new CaptchaErrorException();
        }
        // On a match the stored code is replaced by true under the same token for 60 seconds, so
        // the code itself cannot be checked again; the captcha login and the password reset then
        // pass this token to WebServiceUtils.captchaCheck.
        DecisionStatusService.captchaStatusService().put(token, true, 60 * 1000);
    }

    /**
     * 根据输入的验证码，修改密码
     */
    public void resetPasswordByCaptchaToken(PasswordChangeBean passwordChangeBean) throws Exception {
        String password = passwordChangeBean.getNewPassword();
        String token = passwordChangeBean.getCaptchaToken();
        // The target user comes from the captcha token's subject, not from the bean.
        String username = JwtUtils.parseJWT(token).getSubject();

        User user = UserService.getInstance().getUserByUserName(username);
        if (user == null) {
            throw new UserPwdErrorException();
        }
        PasswordValidator passwordValidator = UserSourceFactory.getInstance().getUserSource(user).getPasswordValidator();
        // The new password is encoded with the user source's validator so it can be compared
        // directly with the stored encoded password.
        String newPassword = passwordValidator.encode(username, password);
        if (ComparatorUtils.equals(newPassword, user.getPassword())) {
            throw new PasswordSameException();
        }

        // The strength check gets an empty token because no login session exists on this path.
        PasswordStrategyService.getInstance().checkPasswordStrength(password, "");

        // The captcha is checked only after the password checks, so a rejected password does not
        // touch the captcha entry.
        if (!WebServiceUtils.captchaCheck(DecisionStatusService.captchaStatusService(), token)) {
            throw new CaptchaErrorException();
        }

        user.setPassword(newPassword);
        AuthorityContext.getInstance().getUserController().update(user);
        AuthorityContext.getInstance().getUserController().addPasswordChangeTime(user.getId(), PasswordChangeTimeKey.KEY, new Date());

        // A successful reset also clears any login lock on the user and fires a kick-out event for
        // the username, carrying UserPwdErrorException.
        LoginLockService.getInstance().unlockByUserId(user.getId());
        EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(username, new UserPwdErrorException()));
    }

    /**
     * 根据邮箱或者手机号，找回所有用户名
     */
    public List<String> getUserNamesFromReceiver(String type, String receiver) throws Exception {
        CaptchaSender captchaSender = CaptchaSender.createCaptchaSender(type);

        // An unknown type yields no sender and an empty list instead of an exception.
        return captchaSender != null ? captchaSender.getReceiveUserNames(receiver) : new ArrayList<String>();
    }

    /**
     * Validates a session token in order: non-empty, JWT not expired, stored session present,
     * stored username matching the JWT subject and an existing user, user enabled. The first
     * failing step throws; on success the stored client bean is returned.
     */
    public LoginClientBean loginStatusValid(String token, TerminalHandler terminal) throws Exception {
        // 未登录
        if (StringUtils.isEmpty(token)) {
            throw new LoginInfoNotAvailableException("Token is empty!");
        }

        // token校验，过期等
        if (!JwtUtils.checkJWTExpired(token)) {
            throw new ServerTimeoutException();
        }

        String loginUserName = JwtUtils.parseJWT(token).getSubject();
        LoginClientBean clientBean = DecisionStatusService.loginStatusService().get(token);
        if (clientBean == null) {
            throw new LoginInfoNotAvailableException("Login info is null! username: " + loginUserName);
        }

        String username = clientBean.getUsername();
        User user = UserService.getInstance().getUserByUserName(username);
        // The JWT subject and the username stored with the session must match, so a session entry
        // cannot be used with a token issued for another user.
        if (user == null || !ComparatorUtils.equals(loginUserName, username)) {
            throw new UserPwdErrorException();
        }

        if (!user.isEnable()) {
            throw new UserNotAvailableException();
        }

        return clientBean;
    }

    /**
     * Reads the token from the given source (header or cookie) and checks it with the terminal
     * derived from the request.
     */
    public LoginClientBean loginStatusValid(HttpServletRequest request, TokenResource tokenResource) throws Exception {
        Device device = NetworkHelper.getDevice(request);

        return loginStatusValid(tokenResource.getToken(request), TerminalHandler.getTerminal(request, device));
    }

    /**
     * 刷新token有效性
     */
    public Response refreshToken(String oldJwt) throws Exception {
        // Uses exactly the configured timeout, which always passes the range check in the overload
        // below.
        return refreshToken(oldJwt, FSConfig.getInstance().getLoginConfig().getLoginTimeout(), null);
    }

    /**
     * 刷新token有效性
     */
    public Response refreshToken(String oldJwt, long tokenTimeout, SocketIOClient socketIOClient) throws Exception {
        // token未过期
        if (JwtUtils.checkJWTExpired(oldJwt)) {
            // Subject and description are the username and display name that createDefaultJWT
            // received at login.
            String loginUserName = JwtUtils.parseJWT(oldJwt).getSubject();
            String loginUserDisplayName = JwtUtils.parseJWT(oldJwt).getDescription();
            LoginClientBean alreadyExistClientBean = DecisionStatusService.loginStatusService().get(oldJwt);

            if (alreadyExistClientBean == null) {
                throw new LoginInfoNotAvailableException();
            }

            // The old token's session is stored again with a one-hour (3,600,000 ms) life, so
            // requests still carrying the old token keep working for a while after the new one is
            // issued.
            addLoginStatus(oldJwt, alreadyExistClientBean, 3600000L);

            int validity = alreadyExistClientBean.getValidity();

            // 记住密码登录，token过期时间为2周
            if (validity == REMEMBER_PASSWORD) {
                // A remembered session always gets 14 days (1,209,600,000 ms), whatever timeout
                // the caller asked for.
                tokenTimeout = 2L * 7 * 24 * 3600 * 1000;
            } else {
                // For other sessions the requested timeout must lie between 0 and the configured
                // login timeout; outside that range the old session is dropped and an error
                // response is returned instead of an exception.
                if (tokenTimeout > FSConfig.getInstance().getLoginConfig().getLoginTimeout() || tokenTimeout < 0L) {
                    DecisionStatusService.loginStatusService().delete(oldJwt);
                    LoginInfoNotAvailableException loginInfoNotAvailableException = new LoginInfoNotAvailableException();
                    return Response.error(loginInfoNotAvailableException.errorCode(), loginInfoNotAvailableException.getMessage());
                }
            }

            String newJwt = JwtUtils.createDefaultJWT(loginUserName, loginUserDisplayName, tokenTimeout);
            alreadyExistClientBean.setToken(newJwt);
            // The same client bean, now holding the new token, is stored under the new token, so
            // the old and new tokens share one bean.
            addLoginStatus(newJwt, alreadyExistClientBean, tokenTimeout);

            // 设置WS的token
            if (socketIOClient != null) {
                // The socket session id is mapped to the new token with the username as alias for
                // one hour, so socket lookups follow the refreshed token.
                DecisionStatusService.webSocketService().put(socketIOClient.getSessionId().toString(), newJwt, new Converter<String>() {
                    @Override
                    public String[] createAlias(String object) {
                        return new String[]{loginUserName};
                    }
                }, 3600000L);
            }
            return Response.ok(new LoginResponseInfoBean(newJwt, loginUserName, validity));
        } else {
            // An expired token cannot be refreshed; its session entry is removed and an error
            // response is returned.
            DecisionStatusService.loginStatusService().delete(oldJwt);
            LoginInfoNotAvailableException loginInfoNotAvailableException = new LoginInfoNotAvailableException();
            return Response.error(loginInfoNotAvailableException.errorCode(), loginInfoNotAvailableException.getMessage());
        }
    }

    /**
     * 通过请求获取当前登录用户名
     */
    public String getUserNameFromRequest(HttpServletRequest request) {
        // Only parses the header JWT for its subject; unlike loginStatusValid it does not look up
        // the stored session.
        String token = TokenResource.HEADER.getToken(request);
        if (StringUtils.isEmpty(token)) {
            throw new LoginInfoNotAvailableException();
        }
        return JwtUtils.parseJWT(token).getSubject();
    }

    /**
     * 获取cookie中的Token，并解析Token得到用户名
     */
    public String getUserNameFromRequestCookie(HttpServletRequest request) {
        String token = TokenResource.COOKIE.getToken(request);
        if (StringUtils.isEmpty(token)) {
            throw new LoginInfoNotAvailableException();
        }

        return JwtUtils.parseJWT(token).getSubject();
    }

    /**
     * 通过请求获取当前登录用户的显示名
     */
    public String getDisplayNameFromRequest(HttpServletRequest request) {
        try {
            String token = TokenResource.HEADER.getToken(request);
            // A missing token yields an empty string instead of an exception; parse failures are
            // logged and also give an empty string.
            if (!StringUtils.isNotEmpty(token)) {
                return StringUtils.EMPTY;
            }
            // The description holds the display name that the login paths pass as the second
            // argument of createDefaultJWT.
            return JwtUtils.parseJWT(token).getDescription();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return StringUtils.EMPTY;
        }
    }

    /**
     * 获取cookie中的Token，并解析Token得到显示名
     */
    public String getDisplayNameFromRequestCookie(HttpServletRequest request) {
        try {
            String token = TokenResource.COOKIE.getToken(request);
            if (!StringUtils.isNotEmpty(token)) {
                return StringUtils.EMPTY;
            }
            return JwtUtils.parseJWT(token).getDescription();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return StringUtils.EMPTY;
        }
    }

    /**
     * 获取当前用户名，获取失败时返回空字符串
     */
    public String getCurrentUserNameFromRequest(HttpServletRequest request) {
        try {
            // Turns any failure, such as a missing header token, into an empty string and logs it
            // at info level.
            return getUserNameFromRequest(request);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info("can't find username from request: {}", e.getMessage());
            return StringUtils.EMPTY;
        }
    }

    public Map<String, String> getCopyrightInfo(HttpServletRequest req) {
        Locale locale = WebServiceUtils.getLocale(req);

        if (locale == null) {
            FineLoggerFactory.getLogger().error("Error happens when parsing the http servlet request");
            return CopyrightFactory.getDefaultCopyrightInfo();
        }

        return CopyrightFactory.getPlatformCopyrightInfoByLanguage(locale.getLanguage());
    }

    /**
     * 获取cookie中的Token，并解析Token得到用户名
     * get username when you can't visit to header
     */
    public String getCurrentUserNameFromRequestCookie(HttpServletRequest request) {
        try {
            // Same as getCurrentUserNameFromRequest but reads the cookie token, for requests that
            // carry no usable header.
            return getUserNameFromRequestCookie(request);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info("can't find username from request: {}", e.getMessage());
            return StringUtils.EMPTY;
        }
    }

    /**
     * Simple authentication for cross-domain login: both username and password are screened for
     * SQL characters, then the controller checks the password; a missing user and a wrong password
     * both throw UserLoginException.
     */
    private User doUserAuthentication(String username, String password, Device device) throws Exception {
        if (!WebServiceUtils.containSQLChars(username) && !WebServiceUtils.containSQLChars(password)) {
            User user = UserService.getInstance().getUserByUserName(username);
            if (user == null) {
                throw new UserLoginException();
            }

            AuthenticController authenticController = ControllerFactory.getInstance().getAuthenticController(user.getId());
            if (!authenticController.doAuthentication(user, password, device)) {
                throw new UserLoginException();
            }
            return user;
        }
        throw new SpecialCharProhibitException();
    }

    /**
     * Full authentication used by the main login. The lock target is the client IP when the
     * configured lock object is "ip", otherwise the user's display name. Lock and slider checks
     * run before the password so a locked or unverified attempt never reaches it; a wrong password
     * is counted against the target, and success clears the lock for it.
     */
    private void doUserAuthentication(AuthenticController authenticController, User user, String password, Device device, String ip, String sliderToken) throws Exception {
        String lockObject = LoginLockConfig.getInstance().getLockObject();
        String lockObjectValue = ComparatorUtils.equals(lockObject, "ip") ? ip : user.getDisplayName();
        authenticController.dealWithLoginLock(user, device, lockObject, lockObjectValue);
        authenticController.dealWithSliderVerification(user, device, lockObject, lockObjectValue, sliderToken);
        if (!authenticController.doAuthentication(user, password, device)) {
            authenticController.dealWithPasswordError(user, device, lockObject, lockObjectValue);
            throw new UserLoginException();
        }
        LoginLockService.getInstance().unlockObject(user.getId(), lockObject, lockObjectValue);
    }

    private String generateDefaultHomePageUrl(HttpServletRequest req) throws Exception {
        // Replaces the request path inside the full request URL with the ${fineServletURL}
        // placeholder, then renders it, leaving scheme and host from the request followed by the
        // servlet URL.
        String originalUrl = NetworkHelper.getOriginalURL(req);
        String originalUri = req.getRequestURI();
        return TemplateUtils.render(originalUrl.replace(originalUri, "${fineServletURL}"));
    }

    /**
     * 首次登录时将服务端初始化状态置为成功，邮件服务未配置时通知超级管理员
     */
    private void checkServerInitStatus() {
        //第一次登陆时检查标志。
        try {
            // Double-checked under this instance's lock so concurrent first logins write the
            // "success" flag once and send the email warning once.
            if (!"success".equals(SystemConfig.getInstance().getServerInitStatus())) {
                synchronized (this) {
                    if (!"success".equals(SystemConfig.getInstance().getServerInitStatus())) {
                        // The flag is written inside a configuration transaction whose worker
                        // declares SystemConfig as its only target.
                        Configurations.update(new Worker() {
                            @Override
                            public void run() {
                                SystemConfig.getInstance().setServerInitStatus("success");
                            }

                            public Class<? extends Configuration>[] targets() {
                                return new Class[]{SystemConfig.class};
                            }
                        });
                        // On the first successful login, administrators are told through a system
                        // message when email is not configured, linking to the email module.
                        if (!EmailServerConfig.getInstance().isEmailConfigValid()) {
                            MessageService.getInstance().sendMessage2SupperRole(
                                    InterProviderFactory.getProvider().getLocText("Fine-Dec_System_Email_Not_Configured"), "system/email", MessageUrlType.MODULE);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Failures are only logged, so a problem here never blocks the login that triggered
            // it.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private String getUserRole(String userId) throws Exception {
        List<String> customRoleName = new ArrayList<String>();
        // Collects the names of the user's custom roles for the login and logout records.
        List<CustomRole> customRoles = AuthorityContext.getInstance().getCustomRoleController().findByUser(userId, QueryFactory.create());
        if (customRoles != null && !customRoles.isEmpty()) {
            for (CustomRole customRole : customRoles) {
                customRoleName.add(customRole.getName());
            }
        }
        // No roles gives an empty string; otherwise the names are joined with commas, e.g. ["A",
        // "B"] becomes "A,B".
        if (customRoleName.isEmpty()) {
            return StringUtils.EMPTY;
        }
        return StableUtils.join(customRoleName, ",");
    }

    /**
     * 存入cookie
     */
    private void writeToken2Cookie(HttpServletResponse response, String token, int validity) {
        try {
            if (StringUtils.isNotEmpty(token)) {

                // The token cookie and the validity cookie always get the same path and max age so
                // they expire together.
                Cookie cookie = new Cookie("fine_auth_token", token);
                // 记住密码,cookie有效时间设置为两周（单位为秒）
                long cookieLife = validity == REMEMBER_PASSWORD ? 2L * 7 * 24 * 3600 : validity;
                // For validity -2 the age is 1,209,600 seconds (14 days); otherwise validity
                // itself is used, so -1 makes a browser-session cookie.
                cookie.setMaxAge((int) cookieLife);

                cookie.setPath(ServerConfig.getInstance().getCookiePath());
                response.addCookie(cookie);

                Cookie rememberLogin = new Cookie("fine_remember_login", String.valueOf(validity));
                rememberLogin.setMaxAge((int) cookieLife);
                rememberLogin.setPath(ServerConfig.getInstance().getCookiePath());
                response.addCookie(rememberLogin);
            } else {
                // An empty token writes no cookie; it is only logged, and the caller is not told.
                FineLoggerFactory.getLogger().error("empty token cannot save.");
            }

        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 从cookie中移除token
     */
    private void removeTokenFromCookie(HttpServletResponse response) {
        // An empty value with max age 0 makes the browser delete the cookie; the path must match
        // the one used when writing for the deletion to apply.
        Cookie cookie = new Cookie("fine_auth_token", StringUtils.EMPTY);
        cookie.setMaxAge(0);
        cookie.setHttpOnly(true);
        cookie.setPath(ServerConfig.getInstance().getCookiePath());
        response.addCookie(cookie);

        Cookie rememberLogin = new Cookie("fine_remember_login", StringUtils.EMPTY);
        rememberLogin.setMaxAge(0);
        rememberLogin.setHttpOnly(true);
        rememberLogin.setPath(ServerConfig.getInstance().getCookiePath());
        response.addCookie(rememberLogin);
    }

    private boolean needLoginVerification(Device device) {
        // Mobile clients need verification only for SMS; desktop clients need it when either SMS
        // or email verification is enabled and its service is usable.
        if (device.isMobile()) {
            return LoginVerificationConfig.getInstance().isSmsVerification() && SMSService.getInstance().isSMSAvailable();
        }
        return (LoginVerificationConfig.getInstance().isSmsVerification() && SMSService.getInstance().isSMSAvailable()) ||
                (LoginVerificationConfig.getInstance().isEmailVerification() && EmailServerConfig.getInstance().isEmailConfigValid());
    }

    private String generateEffectiveToken(HttpServletRequest req, HttpServletResponse res, User user) throws Exception {
        // Always uses the configured timeout and the not-remembered validity, so the cookie
        // written below lasts only for the browser session.
        long tokenTimeout = FSConfig.getInstance().getLoginConfig().getLoginTimeout();

        String token = JwtUtils.createDefaultJWT(user.getUserName(), user.getDisplayName(), tokenTimeout);

        LoginClientBean clientBean = new LoginClientBean(req, NetworkHelper.getDevice(req));
        clientBean.setUsername(user.getUserName());
        clientBean.setToken(token);
        clientBean.setValidity(UNREMEMBERED_PASSWORD);
        clientBean.setUserId(user.getId());
        addLoginStatus(token, clientBean, tokenTimeout);

        writeToken2Cookie(res, token, UNREMEMBERED_PASSWORD);

        return token;
    }

    @Track
    private LoginMessage createLoginMessage(String ip, String username, String userId) throws Exception {
        return LoginMessage.build(ip, username, getUserRole(userId));
    }

    @Track
    private LogoutMessage createLogoutMessage(String ip, String username, String userId) throws Exception {
        return LogoutMessage.build(ip, username, getUserRole(userId));
    }

    private void addLoginStatus(final String token, LoginClientBean clientBean, long tokenTimeout) throws Exception {
        // The session is stored under the token with the username as alias, and expires after
        // tokenTimeout milliseconds.
        DecisionStatusService.loginStatusService().put(token, clientBean, new Converter<LoginClientBean>() {
            @Override
            public String[] createAlias(LoginClientBean loginClientBean) {
                return new String[]{loginClientBean.getUsername()};
            }
        }, tokenTimeout);
    }

    private long getTokenTimeOutByValidity(int validity) {
        // -2 gives 2 × 7 × 24 × 3600 × 1000 = 1,209,600,000 ms; any other validity falls back to
        // the configured login timeout.
        return validity == REMEMBER_PASSWORD ? 2L * 7 * 24 * 3600 * 1000 : FSConfig.getInstance().getLoginConfig().getLoginTimeout();
    }

    private OriginUrlResponseBean getOriginUrlResponse(String originKey) throws Exception {
        // A stored origin URL is consumed once; a missing key or a missing entry falls back to the
        // rendered servlet root.
        if (StringUtils.isNotEmpty(originKey)) {
            OriginUrlResponseBean originUrlResponseBean = DecisionStatusService.originUrlStatusService().get(originKey);
            DecisionStatusService.originUrlStatusService().delete(originKey);
            if (originUrlResponseBean != null) {
                return originUrlResponseBean;
            }
        }
        return new OriginUrlResponseBean(TemplateUtils.render("${fineServletURL}"));
    }

    private void logoutUser(HttpServletRequest request, TokenResource tokenResource) throws Exception {
        String token = tokenResource.getToken(request);
        // An empty token fails at once; a token with no stored session is still deleted below
        // without checking the user or recording a logout.
        if (StringUtils.isEmpty(token)) {
            throw new LoginInfoNotAvailableException();
        }

        LoginClientBean clientBean = DecisionStatusService.loginStatusService().get(token);
        if (clientBean != null) {
            String username;
            // The username is taken from the same token source the logout was called with, and
            // must match the name stored with the session.
            if (tokenResource == TokenResource.COOKIE) {
                username = getUserNameFromRequestCookie(request);
            } else {
                username = getUserNameFromRequest(request);
            }
            String loginUserName = clientBean.getUsername();
            User user = UserService.getInstance().getUserByUserName(username);
            if (user == null || !ComparatorUtils.equals(loginUserName, username)) {
                throw new UserPwdErrorException();
            }
            // With single login on, the user's socket entries are removed by username alias as
            // well.
            if (FSConfig.getInstance().getLoginConfig().isSingleLogin()) {
                DecisionStatusService.webSocketService().deleteAlias(username);
            }
            createLogoutMessage(WebServiceUtils.getIpInfoFromRequest(request), user.getUserName(), user.getId());
        }
        // Runs after the checks above, so a session whose username does not match stays stored
        // when the exception is thrown.
        DecisionStatusService.loginStatusService().delete(token);
    }
}
