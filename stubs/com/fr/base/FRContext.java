// Stand-in for the platform's context, as the files call it: the licensed company's name.
package com.fr.base;

import com.fr.regist.FRCoreContext;

/**
 * Stand-in for the platform context.
 */
public class FRContext {

    private static final String COMPANY_NAME = "companyName";

    /**
     * The company the installed licence is issued to; empty without an accepted licence.
     */
    public static String getCompanyName() {
        return FRCoreContext.getLicense().getJSONObject().optString(COMPANY_NAME);
    }
}
