// Stand-in for the platform's resource file helpers (com.fr.io.utils.ResourceIOUtils): paths relative to the work folder.
package com.fr.io.utils;

import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the platform's resource helpers; a relative path names a file in the work folder.
 */
public class ResourceIOUtils {

    /**
     * Renames the file, replacing a file of the new name; false when there is no such file or it
     * cannot be moved.
     */
    public static boolean renameTo(String from, String to) {
        File source = resolve(from);
        if (!source.exists()) {
            return false;
        }
        File target = resolve(to);
        target.getAbsoluteFile().getParentFile().mkdirs();
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(WorkContext.getCurrent().getPath(), path);
    }
}
