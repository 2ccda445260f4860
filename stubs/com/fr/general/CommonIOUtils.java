// Stand-in for the platform's file helpers, as the files call them.
package com.fr.general;

import java.io.File;

/**
 * Stand-in for the platform's file helpers.
 */
public class CommonIOUtils {

    /**
     * Deletes a file or a folder with all it holds; true when nothing is left.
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
