// Stand-in for the platform's resource file helpers: paths are read in the work folder.
package com.fr.io.utils;

import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the platform's resource helpers: a resource path is a path in the work folder.
 */
public class ResourceIOUtils {

    /**
     * The absolute path on this machine of a path in the work folder.
     */
    public static String getRealPath(String path) {
        return file(path).getPath();
    }

    public static boolean exist(String path) {
        return file(path).exists();
    }

    /**
     * The file's content, or null when there is none.
     */
    public static InputStream read(String path) {
        try {
            return new FileInputStream(file(path));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Writes the text as UTF-8, making the folders on the way.
     */
    public static void write(String path, String text) {
        write(path, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Writes the stream's bytes, making the folders on the way.
     */
    public static void write(String path, InputStream in) {
        File target = file(path);
        target.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + target + ": " + e.getMessage(), e);
        }
    }

    /**
     * Renames the file, replacing a file of the new name; false when there is no such file or it
     * cannot be moved.
     */
    public static boolean renameTo(String from, String to) {
        File source = file(from);
        if (!source.exists()) {
            return false;
        }
        File target = file(to);
        target.getParentFile().mkdirs();
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File file(String path) {
        String relative = path == null ? "" : path.replace('\\', '/');
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        File home = new File(WorkContext.getCurrent().getPath());
        return relative.isEmpty() ? home : new File(home, relative);
    }
}
