package com.fr.decision.authority.base.constant;

import com.fr.stable.db.constant.IntegerType;

/**
 * The value of one authority entry: granted (ACCEPT) or refused (REJECT). Stored as an integer.
 */
public enum AuthorityValue implements IntegerType {

    /**
     * These integers are stored, so renumbering them misreads existing rows.
     */
    ACCEPT(1),
    REJECT(2);

    private final int value;

    AuthorityValue(int value) {
        this.value = value;
    }

    @Override
    public int toInteger() {
        return value;
    }

    /**
     * The authority value of a stored integer, or null for an unknown one.
     */
    public static AuthorityValue fromInteger(int value) {
        // An unknown value such as 0 gives null, so callers must check for it.
        for (AuthorityValue authorityValue : values()) {
            if (authorityValue.value == value) {
                return authorityValue;
            }
        }
        return null;
    }
}
