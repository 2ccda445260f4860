package com.fr.decision.authority.data.extra.user.type;

/**
 * The product type of the users registered for the platform.
 */
public class PlatformUserKey extends UserProductTypeKey {

    public static final PlatformUserKey KEY = new PlatformUserKey();

    private PlatformUserKey() {
        // Built from the root's text, giving "product.platform".
        super(UserProductTypeKey.KEY.getKey() + ".platform");
    }
}
