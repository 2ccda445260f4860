// Stand-in for the platform's resource helpers (paths relative to the work folder).
package com.fr.io.utils;

import com.fr.workspace.WorkContext;

import java.io.File;

/**
 * Stand-in for the platform's resource helpers: paths are relative to the work folder.
 */
public class ResourceIOUtils {

    public static boolean renameTo(String from, String to) {
        File source = new File(WorkContext.getCurrent().getPath(), from);
        File target = new File(WorkContext.getCurrent().getPath(), to);
        if (target.exists()) {
            target.delete();
        }
        return source.renameTo(target);
    }
}
