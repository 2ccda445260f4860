/*
 * Reports a sync entry whose id is missing, with error code 21300053. It has a reason key but no
 * detail key.
 */
package com.fr.decision.webservice.exception.sync;

import com.fr.locale.InterProviderFactory;

public class SyncIdEmptyException extends SyncIdCheckException {
    public static final SyncIdEmptyException EXCEPTION = new SyncIdEmptyException();

    public static final String REASON = "Dec_Sync_ID_EMPTY";

    public SyncIdEmptyException() {
        super();
    }

    public SyncIdEmptyException(String msg) {
        super(msg);
    }

    @Override
    public String getReason() {
        return REASON;
    }

    @Override
    public String getDetail() {
        return "";
    }

    @Override
    public String errorCode() {
        return "21300053";
    }

    public static SyncIdEmptyException create(String attrName) {
        // The attribute name is put directly before the localized reason, with no separator added
        // between them.
        return new SyncIdEmptyException(attrName + InterProviderFactory.getProvider().getLocText(REASON));
    }
}
