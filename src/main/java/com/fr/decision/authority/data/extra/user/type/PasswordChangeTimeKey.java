package com.fr.decision.authority.data.extra.user.type;

import com.fr.decision.authority.data.extra.user.UserExtraPropertyKey;

/**
 * The time a user's password was last changed; the property value is the time in epoch
 * milliseconds.
 */
public class PasswordChangeTimeKey extends UserExtraPropertyKey {

    /**
     * Not a product type key, so it is not registered among product types and never counts as one
     * of their parents.
     */
    public static final PasswordChangeTimeKey KEY = new PasswordChangeTimeKey("passwordChangeTime");

    protected PasswordChangeTimeKey(String key) {
        super(key);
    }
}
