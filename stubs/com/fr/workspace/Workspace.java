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
}
