// Stand-in for the platform's operator of the running web app: the web app's name.
package com.fr.base;

import com.fr.workspace.WorkContext;

import java.io.File;

/**
 * Stand-in for the operator of the running web app: its name is the folder of the web app, the
 * parent of the work folder when that is WEB-INF, else the work folder itself.
 */
public class CommonOperator {

    public String getAppName() {
        File folder = new File(WorkContext.getCurrent().getPath());
        if (WorkContext.getCurrent().isWarDeploy() && folder.getParentFile() != null) {
            folder = folder.getParentFile();
        }
        return folder.getName();
    }
}
