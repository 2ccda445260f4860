package com.fr.decision.authority.base.constant;

import com.fr.stable.db.constant.IntegerType;

/**
 * The kind of role that holds an authority or a membership: a department post (dep role), a
 * custom role, or a single user. Stored as an integer.
 */
public enum RoleType implements IntegerType {

    /**
     * These integers are stored, so renumbering them misreads existing rows.
     */
    DEP(1),
    CUSTOM(2),
    USER(3);

    private final int value;

    RoleType(int value) {
        this.value = value;
    }

    @Override
    public int toInteger() {
        return value;
    }

    /**
     * The role type of a stored integer, or null for an unknown one.
     */
    public static RoleType fromInteger(int value) {
        // An unknown value such as 0 gives null, so callers must check for it.
        for (RoleType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
