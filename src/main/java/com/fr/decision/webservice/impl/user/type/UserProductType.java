package com.fr.decision.webservice.impl.user.type;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.extra.user.UserExtraPropertyKey;
import com.fr.decision.authority.data.extra.user.type.MobileUserKey;
import com.fr.decision.authority.data.extra.user.type.PlatformUserKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.event.EventDispatcher;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.query.QueryFactory;

import java.util.Arrays;
import java.util.List;

/**
 * The user quotas of the products (用户配额): how many users the licence allows for a product, and
 * which users hold the product. The allowance is the licence's; this program has no licence
 * installed and makes none, so every allowance is 0 and no quota is left to give out.
 */
public enum UserProductType {

    PLATFORM(0, PlatformUserKey.KEY, "Dec-User_Platform_User"),
    MOBILE(1, MobileUserKey.KEY, "Dec-User_Mobile_User");

    private final int typeValue;
    private final UserProductTypeKey key;
    private final String textKey;
    /**
     * Volatile, so a change is seen at once by every thread; each constant holds its own flag,
     * shared across the whole program.
     */
    private volatile boolean noLimitEditOpen = false;

    UserProductType(int typeValue, UserProductTypeKey key, String textKey) {
        this.typeValue = typeValue;
        this.key = key;
        this.textKey = textKey;
    }

    public static List<UserProductType> getTypes() {
        return Arrays.asList(values());
    }

    /**
     * 0 gives PLATFORM and 1 gives MOBILE; any other value throws IllegalArgumentException.
     */
    public static UserProductType fromInteger(int typeValue) {
        for (UserProductType type : values()) {
            if (type.typeValue == typeValue) {
                return type;
            }
        }
        throw new IllegalArgumentException("No user product type " + typeValue);
    }

    /**
     * Matches on the key string, not the object, so an equal key built elsewhere finds its type; a
     * null key throws NullPointerException.
     */
    public static UserProductType fromKey(UserExtraPropertyKey key) {
        for (UserProductType type : values()) {
            if (ComparatorUtils.equals(type.key.getKey(), key.getKey())) {
                return type;
            }
        }
        throw new IllegalArgumentException("No user product type " + key);
    }

    public int getTypeValue() {
        return typeValue;
    }

    /**
     * The locale key of the name of the type's users.
     */
    public String getDecUserText(int typeValue) {
        // The argument, not this constant, picks the type, so PLATFORM.getDecUserText(1) gives the
        // mobile text.
        return fromInteger(typeValue).textKey;
    }

    public UserProductTypeKey transProductKey() {
        return key;
    }

    /**
     * The types whose users may not hold this type as well; none of the products exclude another.
     */
    public UserProductTypeKey[] excludeProductKeys() {
        return new UserProductTypeKey[0];
    }

    /**
     * The number of users the licence allows for this product. No licence is installed, so the
     * licence allows none.
     */
    public int allowMax() {
        return 0;
    }

    /**
     * How many more users the licence allows for this product.
     */
    public int leftRegisterTotal() throws Exception {
        // Only the total count is read, so the query asks for a single row.
        long used = AuthorityContext.getInstance().getUserController()
                .findByUserProductType(key, true, QueryFactory.create().count(1L)).getTotalCount();
        // Clamped at 0: with allowMax 0 and 5 users holding the key, 0 - 5 = -5 gives 0. The
        // result never exceeds allowMax, so the cast to int cannot overflow.
        return (int) Math.max(0L, allowMax() - used);
    }

    /**
     * Whether users may be given this type beyond the licence's allowance (edited with no limit).
     */
    public boolean isNoLimitEditOpen() {
        return noLimitEditOpen;
    }

    public void setNoLimitEditOpen(boolean noLimitEditOpen) {
        this.noLimitEditOpen = noLimitEditOpen;
    }

    /**
     * Logs the user out, who loses this product.
     */
    public void kickOutUser(String userName) {
        FineLoggerFactory.getLogger().info("User {} loses product type {}", userName, key);
        // The event carries UserNotAvailableException as the reason the user is logged out.
        EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(userName, new UserNotAvailableException()));
    }
}
