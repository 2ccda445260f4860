package com.fr.decision.authority.base.constant.type.homepage;

import com.fr.stable.db.constant.IntegerType;

/**
 * What the pages of a home page entry name: web addresses (LINK) or report files in the work
 * folder's {@code reportlets} folder (TEMPLATE), which travel with the entry on a data transfer.
 */
public enum HomePageType implements IntegerType {

    /**
     * These integers are stored, so renumbering them changes how existing entries read.
     */
    LINK(0), TEMPLATE(1);

    private final int value;

    HomePageType(int value) {
        this.value = value;
    }

    @Override
    public int toInteger() {
        return value;
    }

    /**
     * The type of a stored integer.
     *
     * @throws IllegalArgumentException for an unknown integer
     */
    public static HomePageType fromInteger(int value) {
        // Unlike the other stored types, an unknown integer throws here instead of returning null.
        for (HomePageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("no home page type " + value);
    }
}
