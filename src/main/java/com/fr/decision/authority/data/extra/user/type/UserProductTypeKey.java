package com.fr.decision.authority.data.extra.user.type;

import com.fr.decision.authority.data.extra.user.UserExtraPropertyKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A product type a user is registered for. {@link #KEY} is the root of all product types; a
 * product's own key extends it (for example "product.platform").
 */
public class UserProductTypeKey extends UserExtraPropertyKey {

    /**
     * Every product type key made, by its key text.
     */
    private static final Map<String, UserProductTypeKey> KEYS = new ConcurrentHashMap<String, UserProductTypeKey>();

    /**
     * KEYS must stay declared above this line. Static fields initialize in order, and this
     * constructor puts into KEYS, so swapping them would fail with a null map.
     */
    public static final UserProductTypeKey KEY = new UserProductTypeKey("product");

    protected UserProductTypeKey(String key) {
        super(key);
        // Every instance registers itself, including ones made by getParent. A second key with the
        // same text replaces the first in the map.
        KEYS.put(key, this);
    }

    /**
     * The type one level up (the key without its last part); the root has none.
     */
    public UserProductTypeKey getParent() {
        int dot = getKey().lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String parentKey = getKey().substring(0, dot);
        UserProductTypeKey parent = KEYS.get(parentKey);
        // An unknown parent is created, and creating it registers it. For "product.a.b" with no
        // "product.a", the first call makes "product.a" and later calls return that same instance.
        return parent == null ? new UserProductTypeKey(parentKey) : parent;
    }

    /**
     * The nearest product type above this one that exists as a type of its own; the root above
     * all.
     */
    public UserExtraPropertyKey getRealParent() {
        String key = getKey();
        int dot = key.lastIndexOf('.');
        // Walks up one part at a time until a registered key turns up. For "product.x.y" with no
        // "product.x", it checks "product.x", then "product", which is KEY. Unlike getParent, it
        // registers nothing.
        while (dot > 0) {
            key = key.substring(0, dot);
            UserProductTypeKey parent = KEYS.get(key);
            if (parent != null) {
                return parent;
            }
            dot = key.lastIndexOf('.');
        }
        // Reached when no ancestor is registered or the key has no dot, so the result is never
        // null.
        return KEY;
    }
}
