package com.fr.decision.system.message.type;

/**
 * The message type of the messages the system sends.
 */
public class SystemMsgType {

    /**
     * The only instance, as the constructor is private; its number is 1.
     */
    public static final SystemMsgType KEY = new SystemMsgType(1);

    private final int value;

    private SystemMsgType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
