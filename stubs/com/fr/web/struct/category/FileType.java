// Stand-in for the platform's web page parts: how a page file is had.
package com.fr.web.struct.category;

/**
 * How a page file is had: read from the class path ({@link #PLAIN}) or written by a generator
 * class named by the path ({@link #CLASS}).
 */
public enum FileType {
    PLAIN("plain"),
    CLASS("class");

    private final String mark;

    FileType(String mark) {
        this.mark = mark;
    }

    public String toMark() {
        return mark;
    }
}
