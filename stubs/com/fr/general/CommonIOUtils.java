// Stand-in for the platform's file helpers.
package com.fr.general;

import java.io.File;

/**
 * Stand-in for the platform's file helpers.
 */
public class CommonIOUtils {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
