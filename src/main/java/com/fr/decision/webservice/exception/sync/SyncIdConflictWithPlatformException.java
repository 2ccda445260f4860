/*
 * Reports a sync id that clashes with one already in the platform, with error code 21300052. It
 * has the same shape as SyncIdConflictException: REASON and DETAIL keys, a shared no-message
 * instance, and a create method that builds the message from the parent widget and the two ids.
 */
package com.fr.decision.webservice.exception.sync;

import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;

public class SyncIdConflictWithPlatformException extends SyncIdCheckException {
    public static final SyncIdConflictWithPlatformException EXCEPTION = new SyncIdConflictWithPlatformException();

    public static final String REASON = "Dec-Sync_ID_Conflict_With_Platform";
    public static final String DETAIL = "Dec-Sync_ID_Conflict_With_Platform_Detail";

    public SyncIdConflictWithPlatformException() {
        super();
    }

    public SyncIdConflictWithPlatformException(String msg) {
        super(msg);
    }

    @Override
    public String getReason() {
        return REASON;
    }

    @Override
    public String getDetail() {
        return DETAIL;
    }

    @Override
    public String errorCode() {
        return "21300052";
    }

    public static SyncIdConflictWithPlatformException create(String fatherWidget, String id1, String id2) {
        InterProvider interProvider = InterProviderFactory.getProvider();
        // The message is the parent widget name, the localized REASON, a comma, then DETAIL
        // localized with id1 and id2 as its two template arguments in that order.
        return new SyncIdConflictWithPlatformException(fatherWidget + interProvider.getLocText(REASON) + ","
                + interProvider.getLocText(DETAIL, new String[]{id1, id2}));
    }
}
