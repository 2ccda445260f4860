/*
 * Reports two sync entries that share a name, with error code 21300051. create joins the parent
 * widget, the localized reason and the detail filled with the name into one message.
 */
package com.fr.decision.webservice.exception.sync;

import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;

public class SyncNameConflictException extends SyncIdCheckException {
    public static final SyncNameConflictException EXCEPTION = new SyncNameConflictException();

    public static final String REASON = "Dec-Sync_Name_Conflict";
    public static final String DETAIL = "Dec-Sync_Name_Conflict_Detail";

    public SyncNameConflictException() {
        super();
    }

    public SyncNameConflictException(String msg) {
        super(msg);
    }

    @Override
    public String errorCode() {
        return "21300051";
    }

    @Override
    public String getReason() {
        return REASON;
    }

    @Override
    public String getDetail() {
        return DETAIL;
    }

    public static SyncNameConflictException create(String fatherWidget, String name) {
        InterProvider interProvider = InterProviderFactory.getProvider();
        // The message is the parent widget name, the localized REASON, a comma, then DETAIL
        // localized with the single name argument.
        return new SyncNameConflictException(fatherWidget + interProvider.getLocText(REASON) + ","
                + interProvider.getLocText(DETAIL, new String[]{name}));
    }


}
