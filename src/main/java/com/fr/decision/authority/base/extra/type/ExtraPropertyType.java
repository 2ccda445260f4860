package com.fr.decision.authority.base.extra.type;

import com.fr.stable.db.constant.IntegerType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kind of record an extra property belongs to. Each kind is a singleton subclass that
 * registers itself under its stored integer.
 */
public abstract class ExtraPropertyType implements IntegerType {

    /**
     * Filled as subclasses are constructed. A later kind with the same integer replaces the
     * earlier one.
     */
    private static final Map<Integer, ExtraPropertyType> TYPES = new ConcurrentHashMap<Integer, ExtraPropertyType>();

    private final int value;

    protected ExtraPropertyType(int value) {
        this.value = value;
        TYPES.put(value, this);
    }

    @Override
    public int toInteger() {
        return value;
    }

    /**
     * The registered property type of a stored integer, or null when none is registered.
     */
    public static ExtraPropertyType fromInteger(int value) {
        // Loads the built-in kinds so that they are registered before the first lookup.
        UserPropertyType.TYPE.toInteger();
        // Kinds other than the built-in user kind resolve only after their class has loaded.
        return TYPES.get(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + value + ")";
    }
}
