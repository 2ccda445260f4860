package com.fr.decision.webservice.v10.mobile;

import com.fr.license.function.VT4FR;
import com.fr.regist.FunctionPoint;

/**
 * The mobile platform: the licence function points that open it.
 */
public class MobileService {

    private static final MobileService INSTANCE = new MobileService();

    private MobileService() {
    }

    public static MobileService getInstance() {
        return INSTANCE;
    }

    /**
     * The function points of which the licence must hold one for the mobile platform.
     */
    public FunctionPoint[] getFunctionPoints() {
        return new FunctionPoint[]{VT4FR.MobilePlatform};
    }
}
