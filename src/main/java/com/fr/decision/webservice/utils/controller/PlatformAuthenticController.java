/*
 * Runs the platform's login checks as separate steps that a login flow calls in turn, with
 * doAuthentication first calling checkUserTypeAvailable so a disabled user fails before any
 * password is checked. The class holds no state of its own. Lock state lives in LoginLockService,
 * slider tokens in the "slider" state hub, and single-login status in the login status service.
 */
package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.User;
import com.fr.decision.config.FSConfig;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.exception.login.SliderVerificationException;
import com.fr.decision.webservice.exception.login.UserLoginException;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.v10.login.lock.LoginLockService;
import com.fr.decision.webservice.v10.login.slider.SliderVerificationService;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

/**
 * The login checks of the platform: an enabled user, not locked, who solved the
 * slider after wrong passwords, whose password the configured
 * authentication accepts. With single login on, a new login ends the user's other logins.
 */
public class PlatformAuthenticController implements AuthenticController {

    /**
     * The only instance, since the constructor is private; being stateless, it can be shared by
     * every caller.
     */
    public static final PlatformAuthenticController KEY = new PlatformAuthenticController();

    private PlatformAuthenticController() {
    }

    @Override
    public void checkUserTypeAvailable(User user, Device device) throws Exception {
        // Only the enable flag is read; the device is not consulted, so a disabled user fails on
        // every device.
        if (!user.isEnable()) {
            throw new UserNotAvailableException();
        }
    }

    @Override
    public boolean doAuthentication(User user, String password, Device device) throws Exception {
        checkUserTypeAvailable(user, device);
        // The result is the configured passport's verdict on the user name and password; this
        // method adds no rule of its own beyond the availability check.
        return FSConfig.getInstance().getPassport().checkTicket(user.getUserName(), password, password, password);
    }

    @Override
    public void dealWithLoginLock(User user, Device device, String lockObject, String lockObjectValue) throws Exception {
        // The lock is looked up by the lock object and its value, not by the user, and a lock ends
        // the login with UserLoginException.
        if (LoginLockService.getInstance().isLocked(lockObject, lockObjectValue)) {
            throw new UserLoginException();
        }
    }

    /**
     * After wrong passwords (see {@link SliderVerificationService#needSliderVerification}) a login
     * needs the token of a slider solved just before; the token serves once.
     */
    @Override
    public void dealWithSliderVerification(User user, Device device, String lockObject, String lockObjectValue, String sliderToken) throws Exception {
        if (SliderVerificationService.getInstance().needSliderVerification(user.getUserName())) {
            StateHubService sliderService = StateHubManager.applyForService("slider");
            // An empty token counts as unsolved without reading the hub.
            Object solved = StringUtils.isEmpty(sliderToken) ? null : sliderService.get(sliderToken);
            // Only a stored Boolean TRUE passes; a missing entry (null) or any other value throws.
            if (!Boolean.TRUE.equals(solved)) {
                throw new SliderVerificationException();
            }
            // The token is removed after it passes, so the same solved slider cannot serve a
            // second login.
            sliderService.delete(sliderToken);
        }
    }

    @Override
    public void dealWithPasswordError(User user, Device device, String lockObject, String lockObjectValue) throws Exception {
        // Adds one failed attempt against the user id and the lock object and value, the same pair
        // that isLocked checks.
        LoginLockService.getInstance().addErrorTime(user.getId(), lockObject, lockObjectValue);
    }

    @Override
    public void verifySingleLoginStatus(String username, TerminalHandler terminal, String token) throws Exception {
        // The token and the terminal are not used; this is the same as ending the user's other
        // logins.
        logoutSingleLoginInvalidUser(username, terminal);
    }

    @Override
    public void logoutSingleLoginInvalidUser(String username, TerminalHandler terminal) throws Exception {
        if (FSConfig.getInstance().getLoginConfig().isSingleLogin()) {
            // With single login off nothing happens; with it on, the user name's alias is removed
            // from the login status.
            DecisionStatusService.loginStatusService().deleteAlias(username);
        }
    }
}
