// Stand-in for the platform's licence info helpers: the app name a licence for this installation
// has to carry.
package com.fr.base.regist;

import com.fr.workspace.WorkContext;

import java.io.File;

/**
 * Stand-in for the licence info helpers.
 */
public class LicenseInfoUtils {

    /**
     * The app name of this installation: the name of its work folder (the web app's folder).
     */
    public static String getLicCompatibleAppName() {
        return new File(WorkContext.getCurrent().getPath()).getAbsoluteFile().getName();
    }
}
