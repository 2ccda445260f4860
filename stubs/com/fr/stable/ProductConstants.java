// Stand-in for the platform's product constants (the work folder).
package com.fr.stable;

import com.fr.workspace.WorkContext;

/**
 * Stand-in for the platform's product constants.
 */
public class ProductConstants {

    /**
     * The work folder.
     */
    public static String getEnvHome() {
        return WorkContext.getCurrent().getPath();
    }
}
