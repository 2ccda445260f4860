// Stand-in for the platform's common helpers, as the files call them.
package com.fr.stable;

import com.fr.general.CommonIOUtils;

import java.io.File;

/**
 * Stand-in for the platform's common helpers.
 */
public class CommonUtils {

    /**
     * Deletes a file or a folder with all it holds; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        return CommonIOUtils.deleteFile(file);
    }
}
