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

    public static boolean isDirectory(String path) {
        return file(path).isDirectory();
    }

    /**
     * The names of the folder's entries, sorted; empty when it is no folder.
     */
    public static String[] list(String path) {
        String[] names = file(path).list();
        if (names == null) {
            return new String[0];
        }
        java.util.Arrays.sort(names);
        return names;
    }

    /**
     * The file's length in bytes; 0 when there is no such file.
     */
    public static long getLength(String path) {
        return file(path).length();
    }

    /**
     * Writes the stream's content to the file (making its folders) and closes the stream; false
     * when it cannot be written.
     */
    public static boolean tryWrite(String path, InputStream in) {
        try {
            write(path, in);
            return true;
        } catch (IllegalStateException e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // closed as far as it can be
            }
        }
    }

    /**
     * Deletes the file, or the folder with everything in it; false when something is left.
     */
    public static boolean delete(String path) {
        File target = file(path);
        if (target.equals(file(""))) {
            return false;
        }
        deleteTree(target);
        return !target.exists();
    }

    private static void deleteTree(File target) {
        File[] children = target.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        target.delete();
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
