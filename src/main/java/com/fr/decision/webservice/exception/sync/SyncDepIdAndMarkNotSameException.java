/*
 * Reports a sync record whose department id and mark differ, with error code 21300054. getReason
 * and getDetail return locale keys, while create builds a ready-to-show message.
 */
package com.fr.decision.webservice.exception.sync;

import com.fr.locale.InterProvider;
import com.fr.locale.InterProviderFactory;

public class SyncDepIdAndMarkNotSameException extends SyncIdCheckException {
    public static final String REASON = "Dec-Sync_DepId_Mark_Different";
    public static final String DETAIL = "Dec-Sync_DepId_Mark_Different_Detail";

    public SyncDepIdAndMarkNotSameException() {
        super();
    }

    public SyncDepIdAndMarkNotSameException(String msg) {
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
        return "21300054";
    }

    public static SyncDepIdAndMarkNotSameException create(String attrName) {
        InterProvider interProvider = InterProviderFactory.getProvider();
        // REASON is localized with attrName as its template argument, and the result becomes the
        // exception message.
        return new SyncDepIdAndMarkNotSameException(interProvider.getLocText(REASON, new String[]{attrName}));
    }
}
