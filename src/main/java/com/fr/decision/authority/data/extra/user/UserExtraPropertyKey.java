package com.fr.decision.authority.data.extra.user;

/**
 * The name of a user's extra property. Keys form a hierarchy by prefix: a sub key starts with the
 * key of its parent followed by a dot, so a prefix match on a key also finds its sub keys.
 */
public abstract class UserExtraPropertyKey {

    /**
     * Final, so a key's text never changes after construction and is safe to use as a map key.
     */
    private final String key;

    protected UserExtraPropertyKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        // Returns the raw key, so string concatenation yields the key text itself.
        return key;
    }
}
