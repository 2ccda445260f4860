// Stand-in for the platform's function points of the reporting product: functions a licence may
// hold. Each is supported only when the installed licence is accepted and holds it.
package com.fr.license.function;

import com.fr.regist.FRCoreContext;
import com.fr.regist.FunctionPoint;

/**
 * Stand-in for the product's function points, as the files name them.
 */
public enum VT4FR implements FunctionPoint {

    AIOperation(1L),

    ReportletPrivilege(2L),

    Schedule(3L),

    MultiPrivilege(4L),

    FsBI(5L),

    MobilePlatform(6L);

    private final long marker;

    VT4FR(long marker) {
        this.marker = marker;
    }

    @Override
    public long getMarker() {
        return marker;
    }

    @Override
    public String getLocaleKey() {
        return "Dec-Function_" + name();
    }

    @Override
    public boolean isSupport() {
        return FRCoreContext.getLicense().support(this);
    }
}
