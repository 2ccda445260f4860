// Stand-in for the platform's base helpers, as the files call them: whether a licence is
// installed.
package com.fr.base;

import com.fr.regist.FRCoreContext;

/**
 * Stand-in for the base helpers.
 */
public class BaseUtils {

    /**
     * Whether an accepted licence is installed.
     */
    public static boolean checkLicExist() {
        return FRCoreContext.getLicense().isValid();
    }
}
