package com.fr.decision.authority.data.extra.user.type;

import com.fr.decision.authority.data.extra.user.UserExtraPropertyKey;

/**
 * A product type a user is registered for. {@link #KEY} is the root of all product types; a
 * product's own key extends it (for example "product.platform").
 */
public class UserProductTypeKey extends UserExtraPropertyKey {

    public static final UserProductTypeKey KEY = new UserProductTypeKey("product");

    protected UserProductTypeKey(String key) {
        super(key);
    }
}
