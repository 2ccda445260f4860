package com.fr.decision.authority.data.extra.user.type;

/**
 * The product type of the users registered for the mobile platform.
 */
public class MobileUserKey extends UserProductTypeKey {

    public static final MobileUserKey KEY = new MobileUserKey();

    private MobileUserKey() {
        // Built from the root's text, giving "product.mobile".
        super(UserProductTypeKey.KEY.getKey() + ".mobile");
    }
}
