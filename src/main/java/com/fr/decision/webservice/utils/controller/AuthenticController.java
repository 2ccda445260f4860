package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.User;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.stable.web.Device;

/**
 * The checks of a login: the user may log in on the device, is not locked, gives the right
 * password; and the single login rule.
 */
public interface AuthenticController {

    void checkUserTypeAvailable(User user, Device device) throws Exception;

    /**
     * Returns whether the password is accepted. A user who may not log in is rejected by an
     * exception.
     */
    boolean doAuthentication(User user, String password, Device device) throws Exception;

    /**
     * lockObject names what wrong passwords are counted against, and lockObjectValue is its value.
     * The same pair goes to the lock, slider and password-error steps.
     */
    void dealWithLoginLock(User user, Device device, String lockObject, String lockObjectValue) throws Exception;

    void dealWithSliderVerification(User user, Device device, String lockObject, String lockObjectValue, String sliderToken) throws Exception;

    void dealWithPasswordError(User user, Device device, String lockObject, String lockObjectValue) throws Exception;

    void verifySingleLoginStatus(String username, TerminalHandler terminal, String token) throws Exception;

    void logoutSingleLoginInvalidUser(String username, TerminalHandler terminal) throws Exception;
}
