package com.fr.decision.webservice.impl.user;

import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.stable.ArrayUtils;

/**
 * A user list of one product type, with the product types whose users are left out of its
 * complement.
 */
public class UserProductTypeQueryParam {

    private UserProductTypeKey currentUserProductType;
    private UserProductTypeKey[] excludeProductKeys;

    public UserProductTypeQueryParam(UserProductTypeKey currentUserProductType, UserProductTypeKey[] excludeProductKeys) {
        this.currentUserProductType = currentUserProductType;
        // Null becomes an empty array, so concat and callers never meet null.
        this.excludeProductKeys = excludeProductKeys == null ? new UserProductTypeKey[0] : excludeProductKeys;
    }

    public UserProductTypeKey getCurrentUserProductType() {
        return currentUserProductType;
    }

    public UserProductTypeKey[] getExcludeProductKeys() {
        return excludeProductKeys;
    }

    /**
     * The current type followed by the excluded types: every type whose users are not candidates.
     */
    public UserProductTypeKey[] concat() {
        // Example: current PLATFORM with excludes [MOBILE] gives [PLATFORM, MOBILE]; with no
        // excludes just [current]. A null current type still takes the first slot.
        return ArrayUtils.addAll(new UserProductTypeKey[]{currentUserProductType}, excludeProductKeys);
    }
}
