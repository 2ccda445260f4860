// Stand-in for the platform's work folder: the local folder that holds configs, the embedded database, plugins and logs.
package com.fr.workspace;

import java.io.File;

/**
 * Stand-in for the platform's work folder: the local folder that holds configs, the embedded
 * database, plugins and logs.
 */
public class Workspace {

    private final File folder;

    public Workspace(String path) {
        this.folder = new File(path).getAbsoluteFile();
    }

    public String getPath() {
        return folder.getPath();
    }

    /**
     * Whether the work folder is the WEB-INF folder of a deployed web app.
     */
    public boolean isWarDeploy() {
        return new File(getPath()).getName().equals("WEB-INF");
    }
}
