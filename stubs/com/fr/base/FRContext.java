// Stand-in for the platform's context, as the files call it: the licensed company's name and the web app's operator.
package com.fr.base;

import com.fr.regist.FRCoreContext;

/**
 * Stand-in for the platform context.
 */
public class FRContext {

    private static final String COMPANY_NAME = "companyName";

    private static final CommonOperator COMMON_OPERATOR = new CommonOperator();

    /**
     * The company the installed licence is issued to; empty without an accepted licence.
     */
    public static String getCompanyName() {
        return FRCoreContext.getLicense().getJSONObject().optString(COMPANY_NAME);
    }

    /**
     * The operator of the running web app (its name).
     */
    public static CommonOperator getCommonOperator() {
        return COMMON_OPERATOR;
    }
}
