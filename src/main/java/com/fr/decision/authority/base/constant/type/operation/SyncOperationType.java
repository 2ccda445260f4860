package com.fr.decision.authority.base.constant.type.operation;

/**
 * A record made or changed by the user sync from a data set.
 */
public class SyncOperationType extends OperationType {

    /**
     * The only instance, since the constructor is private. It is stored as 1.
     */
    public static final SyncOperationType KEY = new SyncOperationType();

    private SyncOperationType() {
        super(1);
    }
}
