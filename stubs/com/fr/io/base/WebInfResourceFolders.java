// Stand-in for the platform's work folder resource folders.
package com.fr.io.base;

import com.fr.workspace.WorkContext;

import java.io.File;

/**
 * Stand-in for the platform's resource folders of the work folder: makes sure they exist.
 */
public class WebInfResourceFolders {

    private static final String[] FOLDERS = new String[]{"config", "embed", "plugins", "logs", "attach"};

    public static File[] get() {
        File[] result = new File[FOLDERS.length];
        for (int i = 0; i < FOLDERS.length; i++) {
            result[i] = new File(WorkContext.getCurrent().getPath(), FOLDERS[i]);
            result[i].mkdirs();
        }
        return result;
    }
}
