package com.fr.decision.authority.base.constant.type.operation;

import com.fr.stable.db.constant.IntegerType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How a personnel record was made or last changed (by hand, by a sync, ...). Each kind is a
 * singleton subclass that registers itself under its stored integer.
 */
public abstract class OperationType implements IntegerType {

    /**
     * Filled as subclasses are constructed. A later kind with the same integer replaces the
     * earlier one.
     */
    private static final Map<Integer, OperationType> TYPES = new ConcurrentHashMap<Integer, OperationType>();

    private final int value;

    protected OperationType(int value) {
        this.value = value;
        TYPES.put(value, this);
    }

    @Override
    public int toInteger() {
        return value;
    }

    /**
     * The registered operation type of a stored integer, or null when none is registered.
     */
    public static OperationType fromInteger(int value) {
        // Loads the built-in kinds so that they are registered before the first lookup.
        ManualOperationType.KEY.toInteger();
        SyncOperationType.KEY.toInteger();
        // Kinds other than the two built-in ones resolve only after their class has loaded.
        return TYPES.get(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + value + ")";
    }
}
