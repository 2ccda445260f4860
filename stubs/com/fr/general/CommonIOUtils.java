// Stand-in for the platform's file helpers, as the files call them.
package com.fr.general;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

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

    /**
     * Closes the stream when there is one; a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closed as far as it can be
            }
        }
    }
}
