/*
 * Reports two sync entries that share an id, with error code 21300050. create puts the parent
 * widget name, the localized reason and the localized detail, filled with both ids, into one
 * message.
 */
package com.fr.decision.webservice.exception.sync;

import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;

/**
 * ID重复异常
 */
public class SyncIdConflictException extends SyncIdCheckException {
    /**
     * A single shared instance with no message.
     */
    public static final SyncIdConflictException EXCEPTION = new SyncIdConflictException();

    public static final String DETAIL = "Dec-Sync_ID_Conflict_Detail";
    public static final String REASON = "Dec-Sync_ID_Conflict";

    public SyncIdConflictException() {
        super();
    }

    public SyncIdConflictException(String msg) {
        super(msg);
    }

    @Override
    public String errorCode() {
        return "21300050";
    }

    @Override
    public String getReason() {
        return REASON;
    }

    @Override
    public String getDetail() {
        return DETAIL;
    }

    public static SyncIdConflictException create(String fatherWidget, String id1, String id2) {
        InterProvider interProvider = InterProviderFactory.getProvider();
        // For fatherWidget "W" and ids "a" and "b", the message is "W", then the localized REASON,
        // then ",", then DETAIL localized with arguments a and b.
        return new SyncIdConflictException(fatherWidget + interProvider.getLocText(REASON) + ","
                + interProvider.getLocText(DETAIL, new String[]{id1, id2}));
    }
}
