package com.fr.decision.authority.base.constant.type.operation;

/**
 * A record made or changed by hand in the platform.
 */
public class ManualOperationType extends OperationType {

    /**
     * The only instance, since the constructor is private. It is stored as 0.
     */
    public static final ManualOperationType KEY = new ManualOperationType();

    private ManualOperationType() {
        super(0);
    }
}
