// Stand-in for the platform's list of resource folders in the work folder (com.fr.io.base.WebInfResourceFolders).
package com.fr.io.base;

import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's resource folders of the work folder: the folders of the work
 * folder that exist now.
 */
public class WebInfResourceFolders {

    private static final String[] NAMES = {"config", "embed", "plugins", "logs", "assets", "reportlets"};

    public static List<File> get() {
        List<File> folders = new ArrayList<File>();
        File home = new File(WorkContext.getCurrent().getPath());
        for (String name : NAMES) {
            File folder = new File(home, name);
            if (folder.isDirectory()) {
                folders.add(folder);
            }
        }
        return folders;
    }
}
