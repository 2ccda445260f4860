/*
 * Base passport whose default checkTicket rejects every login; subclasses override it with their
 * own check.
 */
package com.fr.decision.authorize.impl;

import com.fr.config.utils.UniqueKey;
import com.fr.decision.authorize.Passport;

public abstract class AbstractPassport extends UniqueKey implements Passport {
    @Override
    public boolean checkTicket(String username, String oaPassword, String password, String alPassword) {
        return false;
    }
}
