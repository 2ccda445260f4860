package com.fr.decision.basic;

import com.fr.stable.db.constant.IntegerType;

/**
 * How a second login of the same user is handled when single login is on: not at all, the earlier
 * login is logged out, or the new login is refused. Stored as its integer.
 */
public enum SingleLoginMode implements IntegerType {

    /**
     * The integers are what gets stored. Changing one changes what the settings already saved
     * mean.
     */
    NONE(0),
    KICK_OUT(1),
    REFUSE(2);

    private final int value;

    SingleLoginMode(int value) {
        this.value = value;
    }

    @Override
    public int toInteger() {
        return value;
    }
}
