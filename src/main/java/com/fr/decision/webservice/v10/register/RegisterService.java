package com.fr.decision.webservice.v10.register;

import com.fr.decision.authority.data.User;
import com.fr.log.FineLoggerFactory;

/**
 * 注册: the licence of the platform. No licence is installed, so none is about to expire; a
 * user logging in is not warned.
 */
public class RegisterService {

    private static volatile RegisterService instance;

    public static RegisterService getInstance() {
        if (instance == null) {
            synchronized (RegisterService.class) {
                if (instance == null) {
                    instance = new RegisterService();
                }
            }
        }
        return instance;
    }

    /**
     * Warns the user when the installed licence expires soon; with no licence installed there is
     * nothing to warn of.
     */
    public void checkLicExpireSoon(User user) {
        FineLoggerFactory.getLogger().debug("No licence installed; no expiry warning for {}", user.getUserName());
    }
}
