package com.fr.decision.system.bean.message;

/**
 * What the link of a message opens: nothing, a module of the platform, or a web address.
 */
public enum MessageUrlType {
    /**
     * The number each type stands for; toInteger and toInt both return it.
     */
    NONE(0),
    MODULE(1),
    WEB(2);

    private final int value;

    MessageUrlType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }

    /**
     * The same value as {@link #toInteger()}.
     */
    public int toInt() {
        return value;
    }
}
