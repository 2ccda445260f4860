// Stand-in for the platform's file extension kinds (only those the files name).
package com.fr.base.extension;

/**
 * Stand-in for the platform's file extensions: a kind and its suffix with the dot.
 */
public enum FileExtension {

    ZIP("zip");

    private final String extension;

    FileExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The suffix of a file name of this kind, such as {@code .zip}.
     */
    public String getSuffix() {
        return "." + extension;
    }
}
