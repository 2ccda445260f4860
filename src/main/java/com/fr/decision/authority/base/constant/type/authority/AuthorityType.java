package com.fr.decision.authority.base.constant.type.authority;

import com.fr.stable.db.constant.IntegerType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kind of an authority entry (what the grant allows). Each kind is a singleton subclass that
 * registers itself under its stored integer, so a stored value can be read back.
 */
public abstract class AuthorityType implements IntegerType {

    /**
     * Filled as subclasses are constructed, and concurrent because class loading may happen on any
     * thread. A later kind with the same integer replaces the earlier one.
     */
    private static final Map<Integer, AuthorityType> TYPES = new ConcurrentHashMap<Integer, AuthorityType>();

    private final int value;

    protected AuthorityType(int value) {
        this.value = value;
        TYPES.put(value, this);
    }

    @Override
    public int toInteger() {
        return value;
    }

    /**
     * The registered authority type of a stored integer, or null when none is registered.
     */
    public static AuthorityType fromInteger(int value) {
        // Loads the built-in kinds so that they are registered before the first lookup.
        AuthorizeAuthorityType.TYPE.toInteger();
        // Kinds other than the built-in one resolve only after their class has loaded.
        return TYPES.get(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + value + ")";
    }
}
