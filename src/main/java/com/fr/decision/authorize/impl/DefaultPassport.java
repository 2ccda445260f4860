/*
 * Checks a login against the platform's stored users: the user is looked up by name, and the given
 * password is passed, with the stored one, to the password validator of that user's user source.
 */
package com.fr.decision.authorize.impl;

import com.fr.decision.authorize.Passport;
import com.fr.decision.authority.data.User;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.log.FineLoggerFactory;

/**
 * The platform's own authentication: the password is checked against the user's stored one.
 */
public class DefaultPassport implements Passport {

    public static final String TYPE = "default";

    @Override
    public String markType() {
        return TYPE;
    }

    @Override
    public boolean checkTicket(String username, String oaPassword, String password, String alPassword) {
        try {
            User user = UserService.getInstance().getUserByUserName(username);
            // oaPassword and alPassword are ignored; an unknown user gives false without reaching
            // the validator.
            return user != null && UserSourceFactory.getInstance().getUserSource(user).getPasswordValidator()
                    .validate(username, password, user.getPassword());
        } catch (Exception e) {
            // Any exception in the lookup or validation is logged and counted as a failed check,
            // so it never propagates to the login.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Every instance equals every other; hashCode comes from TYPE, so equal instances hash
        // alike.
        return obj instanceof DefaultPassport;
    }

    @Override
    public int hashCode() {
        return TYPE.hashCode();
    }
}
